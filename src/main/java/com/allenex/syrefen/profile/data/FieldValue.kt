/*
 * Shared contract for profile field values: field id and emptiness.
 */
package com.allenex.syrefen.profile.data

sealed interface FieldValue<T> {
    val fieldId: String

    val isEmpty: Boolean
}
