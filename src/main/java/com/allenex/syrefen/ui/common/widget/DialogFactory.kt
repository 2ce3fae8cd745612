/*
 * Builds a bottom-sheet dialog in code from items collected beforehand. addItem appends entries in
 * order, and show lays them out as rows in a vertical list and opens the sheet. A row's click
 * closes the sheet and runs that row's callback, and any close of the sheet reaches the dismiss
 * listener.
 */
package com.allenex.syrefen.ui.common.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.google.android.material.bottomsheet.BottomSheetDialog

object DialogFactory {

    /**
     * A bottom sheet of actions, each a text with an optional icon (0 for none). Choosing one
     * closes the sheet and runs its callback.
     */
    class ImageSource {

        private class Item(@StringRes val text: Int, @DrawableRes val image: Int, val callback: () -> Unit)

        /**
         * Kept in insertion order. Each call to show builds a fresh dialog from the same list, so
         * it can be called again.
         */
        private val items = mutableListOf<Item>()

        /**
         * Called on every close of the sheet, whether by an item, back or a tap outside.
         */
        private var onDismiss: (() -> Unit)? = null

        fun addItem(@StringRes textResource: Int, @DrawableRes imageResource: Int, callback: () -> Unit) {
            items.add(Item(textResource, imageResource, callback))
        }

        fun setOnDismissListener(listener: () -> Unit) {
            onDismiss = listener
        }

        fun show(context: Context): Dialog {
            val dialog = BottomSheetDialog(context)
            // 16dp in pixels, so density 2 gives 32px. It pads each row and separates icon from
            // text.
            val padding = (16 * context.resources.displayMetrics.density).toInt()
            val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

            items.forEach { item ->
                list.addView(LinearLayout(context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                    setPadding(padding, padding, padding, padding)
                    if (item.image != 0) {
                        addView(ImageView(context).apply { setImageResource(item.image) })
                    }
                    addView(TextView(context).apply {
                        setText(item.text)
                        // Left padding only, to space the text from the icon. A row without an
                        // icon keeps it too, so its text is indented.
                        setPadding(padding, 0, 0, 0)
                    })
                    setOnClickListener {
                        dialog.dismiss()
                        item.callback()
                    }
                })
            }

            dialog.setContentView(list)
            // The field is read when the sheet closes, so a listener set after show still applies
            // to this dialog.
            dialog.setOnDismissListener { onDismiss?.invoke() }
            dialog.show()
            return dialog
        }
    }
}
