/*
 * Models the fields of a profile edit form as a closed hierarchy, each carrying an id, a type
 * string and a read-only flag, plus per-kind display and input settings. The text fields share a
 * title, hint, error, required flag, autofill hint, an Android InputType bitmask and an
 * InputFilter, and their variants differ only in defaults. Email, phone and photo fields extend
 * the base directly. Gson serialises a phone number through a custom serializer that flattens the
 * country and number into one string.
 */
package com.allenex.syrefen.profile.ui.edit

import android.text.InputFilter
import android.text.InputType
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.JsonAdapter
import java.lang.reflect.Type

/**
 * Being sealed, a when over ProfileField can be exhaustive without an else branch.
 */
sealed class ProfileField(open val id: String, type: String, open val readOnly: Boolean) {

    /**
     * Subclasses override these open properties in their data-class constructors, so equals,
     * hashCode and copy cover them.
     */
    sealed class TextField(
        override val id: String,
        type: String,
        override val readOnly: Boolean,
        open val title: String?,
        open val hint: String?,
        open val error: String?,
        open val required: Boolean,
        open val autofillHint: String?,
        open val inputType: Int,
        filter: InputFilter
    ) : ProfileField(id, type, readOnly) {

        /**
         * The default filter caps input at 100 characters. The input type capitalises sentences
         * and, unlike MultiLineField, leaves out autocorrect.
         */
        data class SingleLineField(
            override val id: String,
            val type: String,
            override val readOnly: Boolean = false,
            override val title: String? = null,
            override val hint: String? = null,
            override val error: String? = null,
            override val required: Boolean = false,
            override val autofillHint: String? = null,
            override val inputType: Int = InputType.TYPE_CLASS_TEXT
                    or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                    or InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE,
            val filter: InputFilter = InputFilter.LengthFilter(100)
        ) : TextField(
            id,
            type,
            readOnly,
            title,
            hint,
            error,
            required,
            autofillHint,
            inputType,
            filter
        )

        /**
         * Adds autocorrect and the long-message variation to sentence capitalisation, and caps
         * input at 1000 characters.
         */
        data class MultiLineField(
            override val id: String,
            val type: String,
            override val readOnly: Boolean = false,
            override val title: String? = null,
            override val hint: String? = null,
            override val error: String? = null,
            override val required: Boolean = false,
            override val autofillHint: String? = null,
            override val inputType: Int =
                InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_FLAG_AUTO_CORRECT or
                        InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                        InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE,
            val filter: InputFilter = InputFilter.LengthFilter(1000)
        ) : TextField(
            id,
            type,
            readOnly,
            title,
            hint,
            error,
            required,
            autofillHint,
            inputType,
            filter
        )

        /**
         * Uses the URI variation with no capitalisation or autocorrect flag, and caps input at 500
         * characters.
         */
        data class LinkField(
            override val id: String,
            val type: String,
            override val readOnly: Boolean = false,
            override val title: String? = null,
            override val hint: String? = null,
            override val error: String? = null,
            override val required: Boolean = false,
            override val autofillHint: String? = null,
            override val inputType: Int = InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_VARIATION_URI,
            val filter: InputFilter = InputFilter.LengthFilter(500)
        ) : TextField(
            id,
            type,
            readOnly,
            title,
            hint,
            error,
            required,
            autofillHint,
            inputType,
            filter
        )
    }

    /**
     * Unlike the text fields, readOnly has no default here, while canBeHidden defaults to true and
     * input is capped at 150 characters.
     */
    data class EmailField(
        override val id: String,
        val type: String,
        override val readOnly: Boolean,
        val title: String? = null,
        val hint: String? = null,
        val canBeHidden: Boolean = true,
        val filter: InputFilter = InputFilter.LengthFilter(150)
    ) : ProfileField(id, type, readOnly)

    /**
     * Every constructor property here must be passed explicitly, including canBeHidden, because
     * none has a default.
     */
    data class Phone(
        override val id: String,
        val type: String,
        override val readOnly: Boolean,
        val title: String?,
        val hint: String?,
        val canBeHidden: Boolean
    ) : ProfileField(id, type, readOnly) {

        /**
         * The annotation makes Gson use Serializer wherever a PhoneNumber is written, instead of
         * reflecting over its two properties.
         */
        @JsonAdapter(Serializer::class)
        data class PhoneNumber(
            val country: Country,
            val number: String
        ) {
            /**
             * Prints as "Phone(...)" rather than the generated "PhoneNumber(...)", and the country
             * appears through Country's generated toString.
             */
            override fun toString(): String = "Phone(country=$country, number=$number)"
        }

        // Writes the number as a single string, prefixed with "+" and the dialing code when one is known
        private class Serializer : JsonSerializer<PhoneNumber> {
            /**
             * A null src yields null rather than a primitive.
             */
            override fun serialize(
                src: PhoneNumber?,
                type: Type?,
                context: JsonSerializationContext?
            ): JsonPrimitive? = src?.let {
                JsonPrimitive(
                    when {
                        // The dialing code and number are joined with no separator, so code 44 and
                        // number "7700" give "+447700".
                        it.number.isNotEmpty() && it.country.code != null -> "+${it.country.code}${it.number}"
                        // With no code the number is written unchanged, and an empty number gives
                        // "" even when a code is known.
                        it.number.isNotEmpty() -> it.number
                        else -> ""
                    }
                )
            }
        }

        /**
         * code is nullable, and the serializer falls back to the bare number when it is null.
         */
        data class Country(
            val country: String,
            val code: Int?,
            val icon: Int
        )
    }

    /**
     * Carries only the base id, type and read-only flag, with no input settings.
     */
    data class PhotoField(
        override val id: String,
        val type: String,
        override val readOnly: Boolean
    ) : ProfileField(id, type, readOnly)
}
