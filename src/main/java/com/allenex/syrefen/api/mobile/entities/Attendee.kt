/*
 * Models an attendee record read from JSON by Gson, including its list of typed profile fields.
 * Each element of the "fields" array goes through the private Deserializer, which uses the "type"
 * key to choose between a Text value and the Unknown marker. Nullable raw properties are exposed
 * through getters that turn null into an empty list or false. equals and hashCode compare the raw
 * nullable values, so two records are equal only when the JSON fields match, nulls included.
 */
package com.allenex.syrefen.api.mobile.entities

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.annotations.Expose
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.allenex.syrefen.api.common.entities.DateAdapter
import com.allenex.syrefen.api.common.findElement
import com.allenex.syrefen.api.common.requireElement
import java.lang.reflect.Type
import java.util.Date

/**
 * Strings matched against the "type" key of each field object in the deserializers below; a type
 * not listed here yields Unknown.
 */
const val FIELD_TYPE_FIRST_NAME = "firstName"
const val FIELD_TYPE_LAST_NAME = "lastName"
const val FIELD_TYPE_EMAIL = "email"
const val FIELD_TYPE_POSITION = "position"
const val FIELD_TYPE_CITY = "city"
const val FIELD_TYPE_DESCRIPTION = "description"
const val FIELD_TYPE_INTERESTS = "interests"
const val FIELD_TYPE_SKILLS = "skills"
const val FIELD_TYPE_PHONE = "phone"
const val FIELD_TYPE_COMPANY = "company"
const val FIELD_TYPE_IMAGE = "imageUrl"
const val FIELD_TYPE_FACEBOOK = "facebook"
const val FIELD_TYPE_TWITTER = "twitter"
const val FIELD_TYPE_LINKED_IN = "linkedIn"
const val FIELD_TYPE_INSTAGRAM = "instagram"
const val FIELD_TYPE_VK = "vk"
const val FIELD_TYPE_SINGLE_LINE_TEXT = "singleLineText"
const val FIELD_TYPE_MULTI_LINE_TEXT = "multiLineText"
const val FIELD_TYPE_LINK = "link"

/**
 * Each alias holds the same string as its FIELD_TYPE_ constant, so comparing against either gives
 * the same result.
 */
const val SYSTEM_FIELD_FIRST_NAME = FIELD_TYPE_FIRST_NAME
const val SYSTEM_FIELD_LAST_NAME = FIELD_TYPE_LAST_NAME
const val SYSTEM_FIELD_EMAIL = FIELD_TYPE_EMAIL
const val SYSTEM_FIELD_POSITION = FIELD_TYPE_POSITION
const val SYSTEM_FIELD_CITY = FIELD_TYPE_CITY
const val SYSTEM_FIELD_DESCRIPTION = FIELD_TYPE_DESCRIPTION
const val SYSTEM_FIELD_INTERESTS = FIELD_TYPE_INTERESTS
const val SYSTEM_FIELD_SKILLS = FIELD_TYPE_SKILLS
const val SYSTEM_FIELD_PHONE = FIELD_TYPE_PHONE
const val SYSTEM_FIELD_COMPANY = FIELD_TYPE_COMPANY
const val SYSTEM_FIELD_IMAGE = FIELD_TYPE_IMAGE
const val SYSTEM_FIELD_FACEBOOK = FIELD_TYPE_FACEBOOK
const val SYSTEM_FIELD_TWITTER = FIELD_TYPE_TWITTER
const val SYSTEM_FIELD_LINKED_IN = FIELD_TYPE_LINKED_IN
const val SYSTEM_FIELD_INSTAGRAM = FIELD_TYPE_INSTAGRAM
const val SYSTEM_FIELD_VK = FIELD_TYPE_VK

class Attendee(

    private val id: String? = null,
    val attendeeId: Long? = null,
    val eventId: Long? = null,
    @Expose(serialize = false)
    private val deleted: Boolean? = null,
    private val refused: Boolean? = null,
    private val authorized: Boolean? = null,
    @JsonAdapter(DateAdapter::class)
    val updatedAt: Date? = null,
    val locale: String? = null,
    val role: String? = null,
    val thumbnail: String? = null,
    val image: String? = null,
    val originalImage: String? = null,
    @SerializedName("fields")
    private val _fields: List<AttendeeValue>? = null
) {

    /**
     * The annotation makes Gson send every element of the field list through Deserializer, not
     * through reflection.
     */
    @JsonAdapter(Deserializer::class)
    sealed class AttendeeValue {

        /**
         * Values are kept private and read through fieldId, fieldType and textValue, so the type
         * has no public setters.
         */
        class Text(
            private val id: String,
            private val type: String,
            private val value: String
        ) : AttendeeValue() {

            val fieldId: String
                get() = id
            val fieldType: String
                get() = type
            val textValue: String
                get() = value

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                return other is Text &&
                    id == other.id &&
                    type == other.type &&
                    value == other.value
            }

            /**
             * Combines the same three properties that equals compares, with multiplier 31, so
             * equal Text values hash alike.
             */
            override fun hashCode(): Int {
                var result = id.hashCode()
                result = result * 31 + type.hashCode()
                result = result * 31 + value.hashCode()
                return result
            }

            override fun toString() = "Text(id=$id, type=$type, value=$value)"
        }

        /**
         * A single shared instance stands for every field whose value is missing or whose type is
         * not recognised.
         */
        object Unknown : AttendeeValue()
    }

    private class Deserializer : com.google.gson.JsonDeserializer<AttendeeValue> {

        override fun deserialize(
            json: JsonElement,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): AttendeeValue {

            // asJsonObject requires each field entry to be a JSON object; id and type come from
            // requireElement, while value may be absent and then comes back as null.
            val valueObject = json.asJsonObject
            val id = valueObject.requireElement("id").asString
            val type = valueObject.requireElement("type").asString
            val value = valueObject.findElement("value")

            // A missing value yields Unknown even when the type is known, so such a field does not
            // appear as an empty Text.
            if (value == null) {

                return AttendeeValue.Unknown
            }

            // Both grouped branches build the same Text; for example
            // {"id":"f1","type":"email","value":"a@b"} gives Text("f1","email","a@b"), and
            // {"id":"f2","type":"gender","value":"x"} gives Unknown. asString expects a primitive
            // value.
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
                FIELD_TYPE_LINK -> AttendeeValue.Text(id, type, value.asString)

                FIELD_TYPE_FACEBOOK,
                FIELD_TYPE_TWITTER,
                FIELD_TYPE_LINKED_IN,
                FIELD_TYPE_INSTAGRAM,
                FIELD_TYPE_VK,
                FIELD_TYPE_IMAGE -> AttendeeValue.Text(id, type, value.asString)

                else -> AttendeeValue.Unknown
            }
        }
    }

    /**
     * An absent "fields" key reads as an empty list, so callers never need a null check.
     */
    val fields: List<AttendeeValue>
        get() = _fields ?: emptyList()

    /**
     * Joins the two values with a dash, for example attendeeId 42 and locale "en" give "42-en"; a
     * null on either side appears as the text "null", so "null-en" is possible.
     */
    val compositeKey: String
        get() = "$attendeeId-$locale"

    /**
     * The three flag getters treat an absent value as false.
     */
    val isAuthorized: Boolean
        get() = authorized ?: false

    val isDeleted: Boolean
        get() = deleted ?: false

    val isRefused: Boolean
        get() = refused ?: false

    /**
     * Compares the raw nullable flags, so a record with deleted = null is not equal to one with
     * deleted = false, even though isDeleted returns false for both.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is Attendee &&
            id == other.id &&
            attendeeId == other.attendeeId &&
            eventId == other.eventId &&
            deleted == other.deleted &&
            refused == other.refused &&
            authorized == other.authorized &&
            updatedAt == other.updatedAt &&
            locale == other.locale &&
            role == other.role &&
            thumbnail == other.thumbnail &&
            image == other.image &&
            originalImage == other.originalImage &&
            _fields == other._fields
    }

    /**
     * Each null property adds 0, which keeps the hash in step with equals over the same thirteen
     * properties.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = result * 31 + (attendeeId?.hashCode() ?: 0)
        result = result * 31 + (eventId?.hashCode() ?: 0)
        result = result * 31 + (deleted?.hashCode() ?: 0)
        result = result * 31 + (refused?.hashCode() ?: 0)
        result = result * 31 + (authorized?.hashCode() ?: 0)
        result = result * 31 + (updatedAt?.hashCode() ?: 0)
        result = result * 31 + (locale?.hashCode() ?: 0)
        result = result * 31 + (role?.hashCode() ?: 0)
        result = result * 31 + (thumbnail?.hashCode() ?: 0)
        result = result * 31 + (image?.hashCode() ?: 0)
        result = result * 31 + (originalImage?.hashCode() ?: 0)
        result = result * 31 + (_fields?.hashCode() ?: 0)
        return result
    }

    override fun toString() =
        "Attendee(id=$id, attendeeId=$attendeeId, eventId=$eventId, deleted=$deleted, refused=$refused, " +
            "authorized=$authorized, updatedAt=$updatedAt, locale=$locale, role=$role, thumbnail=$thumbnail, " +
            "image=$image, originalImage=$originalImage, _fields=$_fields)"
}
