/*
 * Mutable value of one profile field plus its hidden-by-user flag; data-class equality drives
 * change detection.
 */
package com.allenex.syrefen.profile.ui.edit

data class FieldValue<T>(
    val fieldId: String,
    var value: T,
    var isHiddenByUser: Boolean
)
