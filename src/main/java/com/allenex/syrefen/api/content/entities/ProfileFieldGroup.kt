/*
 * Gson model of one group of the profile form and its fields. position, on both groups and fields,
 * reads 0 when absent. The fields getter gives an empty list when the JSON has none.
 */
package com.allenex.syrefen.api.content.entities

import com.google.gson.annotations.SerializedName

/**
 * A group of the profile form (ProfileModel_v7.5.json holds a list of them) with its fields.
 */
data class ProfileFieldGroup(
    val id: String? = null,
    val title: String? = null,
    val icon: String? = null,
    val position: Long = 0,
    @SerializedName("fields")
    private val _fields: List<ProfileField>? = null
) {
    val fields: List<ProfileField> get() = _fields.orEmpty()

    /**
     * Absent flags read false and position reads 0. Unlike fields, options stays nullable, so a
     * caller must tell null apart from an empty list.
     */
    data class ProfileField(
        val id: String? = null,
        val type: String? = null,
        val label: String? = null,
        val hint: String? = null,
        val hiddenForUsers: Boolean = false,
        val canBeHiddenSwitchVisible: Boolean = false,
        val canBeHiddenSwitchTitle: String? = null,
        val readOnly: Boolean = false,
        val searchable: Boolean = false,
        val position: Long = 0,
        val options: List<String>? = null
    )
}
