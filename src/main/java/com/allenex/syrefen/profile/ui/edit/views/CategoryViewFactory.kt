/*
 * Builds a category header row: inflates its layout, gives it full width and a fixed height, then
 * sets the title and an icon drawn above the title text. The overload taking a group only forwards
 * its title and icon.
 */
package com.allenex.syrefen.profile.ui.edit.views

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import com.allenex.syrefen.profile.LayoutIds
import com.allenex.syrefen.profile.ProfileIds
import com.allenex.syrefen.profile.ui.edit.ProfileFieldGroup2

/**
 * Creates a category view with the specified properties.
 */
internal fun createCategoryView(
    context: Context,
    group: ProfileFieldGroup2
): View = createCategoryView(context, group.title, group.icon)


/**
 * Creates a category view with the specified properties.
 */
internal fun createCategoryView(
    context: Context, title: CharSequence, @DrawableRes drawableRes: Int
): View =
        LayoutInflater.from(context)
            .inflate(LayoutIds.edit_profile_item_view_category, null, false)
            .apply {
                val systemDisplayMetrics = Resources.getSystem().displayMetrics
                // 82 dp is converted with the system display density and truncated by toInt; at
                // density 2.0 this is 164 px, at 1.5 it is 123 px.
                val height = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    82f,
                    systemDisplayMetrics
                ).toInt()
                // Set in code because inflating with a null parent drops the layout root's own
                // size attributes.
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height
                )
                val categoryView = findViewById<TextView>(ProfileIds.editProfileCategoryName)
                categoryView.text = title
                // A missing icon resource makes the whole call fail instead of returning a row
                // without an icon.
                val drawable = AppCompatResources.getDrawable(context, drawableRes)
                    ?: throw IllegalArgumentException("Unable to find drawable resource")
                val size = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 24f, systemDisplayMetrics
                ).toInt()
                // Bounds must be set because setCompoundDrawables draws with the bounds as given;
                // 24 dp gives a 48 px square at density 2.0.
                drawable.setBounds(0, 0, size, size)
                categoryView.setCompoundDrawables(null, drawable, null, null)
            }
