/*
 * Shows the profile photo row and implements PhotoEditor.PhotoEditorView, so another object drives
 * it through showPicker, setPhoto and showTitle. At most one picker dialog is held in sheetDialog:
 * it is dismissed before a new one is shown and again when the view detaches. setPhoto loads a
 * non-null URI with Picasso into the inner image view. It also picks the label text: add-photo
 * when the URI is null, change-photo otherwise, or no text when readOnly is set.
 */
package com.allenex.syrefen.profile.ui.edit.photo

import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import com.allenex.syrefen.profile.LayoutIds
import com.allenex.syrefen.profile.ProfileAttrs
import com.allenex.syrefen.profile.ProfileDrawables
import com.allenex.syrefen.profile.ProfileIds
import com.allenex.syrefen.profile.ProfileStrings
import com.allenex.syrefen.profile.Styles
import com.allenex.syrefen.ui.common.widget.DialogFactory
import com.allenex.syrefen.ui.common.widget.ImageView
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation

/**
 * Profile photo row. The context is wrapped in Styles.Theme_Syrefen_Material, so the inflated
 * children always use that theme, whatever theme the host screen has.
 */
internal class ProfilePhotoView constructor(context: Context,
                                            attrs: AttributeSet? = null,
                                            defStyleRes: Int = 0)
    : LinearLayout(ContextThemeWrapper(context, Styles.Theme_Syrefen_Material), attrs, defStyleRes), PhotoEditor.PhotoEditorView {
    /**
     * The picker dialog now on screen, or null, kept so it can be closed later.
     */
    private var sheetDialog: Dialog? = null

    /**
     * Read only inside setPhoto, so changing it does not update a label that is already shown.
     */
    var readOnly: Boolean = false

    init {
        // Full width and height that follows the content, so the row spans its parent; a parent
        // may replace these when it adds the view.
        val params = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams = params

        // Inflates with this.context, the themed wrapper, so the children get the fixed theme.
        inflate(this.context, LayoutIds.edit_profile_item_view_photo, this)

        // Here the bare context is the constructor parameter, so the attribute is resolved against
        // the host theme; the resulting resource id becomes the row background.
        setBackgroundResource(TypedValue().also { context.theme.resolveAttribute(ProfileAttrs.selectableItemBackground, it, true) }.resourceId)
    }

    override fun showPicker(sheet: DialogFactory.ImageSource) {
        // Closing the old dialog first keeps two pickers from stacking.
        sheetDialog?.dismiss()
        sheetDialog = sheet.show(context)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Keeps the dialog from staying open for a view that has left the window; clearing the
        // field drops the reference.
        sheetDialog?.dismiss()
        sheetDialog = null
    }

    override fun setPhoto(uri: Uri?) {
        with(Picasso.get()) {
            // Stops any load still running for an earlier URI, so its result cannot replace what
            // this call shows.
            cancelRequest(findViewById<ImageView>(ProfileIds.editProfilePhotoView))
            if (uri == null) {
                findViewById<ImageView>(ProfileIds.editProfilePhotoView).setImageResource(ProfileDrawables.edit_profile_empty_photo)
                findViewById<TextView>(ProfileIds.editProfilePhotoLabel).setText(ProfileStrings.edit_profile_add_photo)
            } else {
                findViewById<TextView>(ProfileIds.editProfilePhotoLabel).setText(ProfileStrings.edit_profile_change_photo)

                // A read-only row with a photo shows no label text at all.
                if (readOnly) {
                    findViewById<TextView>(ProfileIds.editProfilePhotoLabel).setText(null)
                }

                val creator = load(uri)
                // fit waits until the view has a size and scales the image to it; centerCrop then
                // fills those bounds.
                creator.fit()
                creator.centerCrop()
                creator.noFade()
                // The placeholder is the image now shown, so the old photo stays visible while the
                // new one loads; the empty drawable is used if there is none, and an exception is
                // thrown if that resource is missing too.
                val drawable = findViewById<ImageView>(ProfileIds.editProfilePhotoView).drawable
                        ?: AppCompatResources.getDrawable(this@ProfilePhotoView.context, ProfileDrawables.edit_profile_empty_photo)
                        ?: throw IllegalArgumentException("Unable to find drawable resource")
                creator.placeholder(drawable)
                creator.error(AppCompatResources.getDrawable(this@ProfilePhotoView.context, ProfileDrawables.edit_profile_empty_photo)
                        ?: throw IllegalArgumentException("Unable to find drawable resource"))
                // The cast throws unless the project ImageView also implements Picasso's
                // Transformation.
                creator.transform(findViewById<ImageView>(ProfileIds.editProfilePhotoView) as Transformation)
                // This call starts the request, so every option must be set before it.
                creator.into(findViewById<ImageView>(ProfileIds.editProfilePhotoView) as android.widget.ImageView)
            }
        }
    }

    override fun showTitle(error: CharSequence) {
        // One OK button with no listener, which just closes the dialog.
        with(AlertDialog.Builder(context)) {
            setMessage(error)
            setPositiveButton(ProfileStrings.common_ok, null)
            show()
        }
    }
}
