/*
 * Models the user's own profile as read from JSON by Gson: scalar properties with private setters,
 * an access list of ids and typed fields. Each element of "fields" goes through the private
 * Deserializer, which always builds a Text with a hidden flag for known types and logs and returns
 * Unknown for any other type. The nullable backing lists are exposed as non-null lists.
 * ValueChange is a separate value type that pairs a field id with a new value and hidden flag.
 */
package com.allenex.syrefen.api.mobile.entities

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.allenex.syrefen.api.common.findElement
import com.allenex.syrefen.api.common.requireElement
import com.allenex.syrefen.logging.Logger
import java.lang.reflect.Type

/**
 * Has no constructor parameters, so Gson fills the properties by reflection after the initial
 * values below are set; a key missing from the JSON keeps its initial value.
 */
class Profile {

    @JsonAdapter(Deserializer::class)
    sealed class Value {

        /**
         * Unlike the attendee field type, the properties are public and carry the per-field hidden
         * flag.
         */
        class Text(
            val id: String,
            val type: String,
            val value: String,
            val isHiddenByUser: Boolean
        ) : Value() {

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                return other is Text &&
                    id == other.id &&
                    type == other.type &&
                    value == other.value &&
                    isHiddenByUser == other.isHiddenByUser
            }

            override fun hashCode(): Int {
                var result = id.hashCode()
                result = result * 31 + type.hashCode()
                result = result * 31 + value.hashCode()
                // The flag adds 1 when true and 0 when false, matching its role in equals.
                result = result * 31 + if (isHiddenByUser) 1 else 0
                return result
            }

            override fun toString() =
                "Text(id=$id, type=$type, value=$value, hiddenByUser=$isHiddenByUser)"
        }

        object Unknown : Value()
    }

    /**
     * Stays 0 when the JSON has no "id" key.
     */
    @SerializedName("id")
    var id: Long = 0
        private set

    @SerializedName("externalId")
    var externalId: Long? = null
        private set

    @SerializedName("personalInfo")
    var personalInfo: String? = null
        private set

    @SerializedName("personalInfoRichText")
    var personalInfoRichText: String? = null
        private set

    /**
     * Nullable backing lists are read only through fields and acl, which turn null into an empty
     * list.
     */
    @SerializedName("fields")
    private var _fields: List<Value>? = null

    @SerializedName("acl")
    private var _acl: List<Long>? = null

    val fields: List<Value>
        get() = _fields ?: emptyList()

    @SerializedName("chatPassword")
    var chatPassword: String? = null
        private set

    val acl: List<Long>
        get() = _acl ?: emptyList()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is Profile &&
            id == other.id &&
            externalId == other.externalId &&
            personalInfo == other.personalInfo &&
            personalInfoRichText == other.personalInfoRichText &&
            _fields == other._fields &&
            _acl == other._acl &&
            chatPassword == other.chatPassword
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = result * 31 + (externalId?.hashCode() ?: 0)
        result = result * 31 + (personalInfo?.hashCode() ?: 0)
        result = result * 31 + (personalInfoRichText?.hashCode() ?: 0)
        result = result * 31 + (_fields?.hashCode() ?: 0)
        result = result * 31 + (_acl?.hashCode() ?: 0)
        result = result * 31 + (chatPassword?.hashCode() ?: 0)
        return result
    }

    override fun toString() =
        "Profile(id=$id, externalId=$externalId, personalInfo=$personalInfo, " +
            "personalInfoRichText=$personalInfoRichText, _fields=$_fields, acl=$_acl, chatPassword=$chatPassword)"

    private class Deserializer : JsonDeserializer<Value> {

        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): Value {

            // A missing hiddenByUser key reads as false.
            val valueObject = json.asJsonObject
            val id = valueObject.requireElement("id").asString
            val type = valueObject.requireElement("type").asString
            val elHiddenByUser = valueObject.findElement("hiddenByUser")
            val hiddenByUser = elHiddenByUser?.asBoolean ?: false
            val elValue = valueObject.findElement("value")

            // A missing value becomes an empty string rather than Unknown; for example
            // {"id":"f2","type":"vk"} gives Text("f2","vk","",false). The three Text branches
            // build the same kind of value.
            return when (type) {

                FIELD_TYPE_FIRST_NAME,
                FIELD_TYPE_LAST_NAME,
                FIELD_TYPE_EMAIL,
                FIELD_TYPE_POSITION,
                FIELD_TYPE_CITY,
                FIELD_TYPE_DESCRIPTION,
                FIELD_TYPE_INTERESTS,
                FIELD_TYPE_SKILLS,
                FIELD_TYPE_PHONE,
                FIELD_TYPE_COMPANY,
                FIELD_TYPE_SINGLE_LINE_TEXT,
                FIELD_TYPE_MULTI_LINE_TEXT,
                FIELD_TYPE_LINK -> Value.Text(id, type, elValue?.asString ?: "", hiddenByUser)

                FIELD_TYPE_FACEBOOK,
                FIELD_TYPE_TWITTER,
                FIELD_TYPE_LINKED_IN,
                FIELD_TYPE_INSTAGRAM,
                FIELD_TYPE_VK -> Value.Text(id, type, elValue?.asString ?: "", hiddenByUser)

                FIELD_TYPE_IMAGE -> Value.Text(id, type, elValue?.asString ?: "", hiddenByUser)

                else -> {

                    // Unrecognised types are logged at debug level under the tag "Profile" before
                    // falling back to Unknown.
                    Logger.d("Profile", "Unknown field type: $type")

                    Value.Unknown
                }
            }
        }
    }

    /**
     * Value is typed Any?, so equality and hashing rely on that object's own equals and hashCode,
     * with null hashing to 0.
     */
    class ValueChange(
        private val fieldId: String,
        private val value: Any?,
        private val hiddenByUser: Boolean
    ) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            return other is ValueChange &&
                fieldId == other.fieldId &&
                value == other.value &&
                hiddenByUser == other.hiddenByUser
        }

        override fun hashCode(): Int {
            var result = fieldId.hashCode()
            result = result * 31 + (value?.hashCode() ?: 0)
            result = result * 31 + if (hiddenByUser) 1 else 0
            return result
        }

        override fun toString() =
            "ValueChange(fieldId=$fieldId, value=$value, hiddenByUser=$hiddenByUser)"
    }
}
