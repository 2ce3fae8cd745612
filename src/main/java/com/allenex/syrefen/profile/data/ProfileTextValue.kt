package com.allenex.syrefen.profile.data

data class ProfileTextValue(
    val profileId: Long,
    override val fieldId: String,
    val type: String,
    val value: String,
    val hiddenByUser: Boolean,
): FieldValue<String> {

    /**
     * Only an empty string counts as empty; whitespace or a hidden value does not.
     */
    override val isEmpty
        get() = value.isEmpty()
}
