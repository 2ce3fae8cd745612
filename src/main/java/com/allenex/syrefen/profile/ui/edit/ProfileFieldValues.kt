/*
 * Indexes field values by id and snapshots them at construction, so edits can be detected and
 * exported as change records.
 */
package com.allenex.syrefen.profile.ui.edit

import com.allenex.syrefen.api.mobile.entities.Profile

class ProfileFieldValues(
    fieldValues: List<FieldValue<*>>
) {
    private val values = hashMapOf<String, FieldValue<*>>()
        .also {
            // With duplicate field ids, the later entry replaces the earlier one.
            fieldValues.forEach { value ->
                it[value.fieldId] = value
            }
        }

    /**
     * Each entry is copied, so later changes to the live objects' value or isHiddenByUser make
     * them unequal to the snapshot.
     */
    private val originalValues = values.mapValues { it.value.copy() }

    fun <T> getFieldValue(fieldId: String) =
        values[fieldId]
            ?.let { it as FieldValue<T> }
            ?: throw IllegalArgumentException("Missing value for field '$fieldId'")

    /**
     * Empty text and phone numbers with an empty number count as unset; any other type counts as
     * set when non-null.
     */
    fun hasValue(fieldId: String) =
        when (val value = getFieldValue<Any?>(fieldId).value) {
            is CharSequence -> value.isNotEmpty()
            is ProfileField.Phone.PhoneNumber -> value.number.isNotEmpty()
            else -> value != null
        }

    fun getChanges() =
        values
            .filterTo(LinkedHashMap()) { originalValues[it.key] != it.value }
            .values
            .map { Profile.ValueChange(it.fieldId, it.value, it.isHiddenByUser) }

    fun hasChanges() = originalValues != values
}
