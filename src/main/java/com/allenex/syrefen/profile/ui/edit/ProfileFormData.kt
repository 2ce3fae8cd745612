/*
 * The loaded form holds its field groups, menu buttons and editable values; toString labels it
 * Data(...).
 */
package com.allenex.syrefen.profile.ui.edit

data class ProfileFormData(
    val groups: List<ProfileFieldGroup2>,
    val buttons: List<ProfileMenuItem>,
    val values: ProfileFieldValues
) {
    override fun toString() = "Data(groups=$groups, buttons=$buttons, values=$values)"
}
