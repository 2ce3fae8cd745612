/*
 * Inflates a button for one menu item, stretches it to full width, shows the item's text and hands
 * the same item back to the click action on each tap. Nothing is attached to a parent here; the
 * caller adds the returned view.
 */
package com.allenex.syrefen.profile.ui.edit.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.allenex.syrefen.profile.LayoutIds
import com.allenex.syrefen.profile.ui.edit.ProfileMenuItem

/**
 * Creates a button view with the specified properties.
 */
internal fun createButtonView(
    context: Context, button: ProfileMenuItem,
    clickAction: ((ProfileMenuItem) -> Unit)
): View =
        LayoutInflater.from(context)
            .inflate(LayoutIds.edit_profile_item_view_button, null, false)
            .apply {
                // Throws ClassCastException if the inflated layout root is not a TextView.
                this as TextView
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                text = button.text
                setOnClickListener {
                    clickAction(button)
                }
            }
