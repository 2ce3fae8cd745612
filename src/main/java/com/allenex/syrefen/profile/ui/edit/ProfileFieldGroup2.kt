/*
 * Groups a list of profile fields under one icon and one title.
 */
package com.allenex.syrefen.profile.ui.edit

data class ProfileFieldGroup2(val icon: Int,
                             val title: CharSequence,
                             val fields: List<ProfileField>)
