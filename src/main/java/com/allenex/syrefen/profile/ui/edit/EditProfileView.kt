/*
 * Shows an editable profile form and passes user actions to an EditProfilePresenter. The presenter
 * and photo editor are given through setters before the view is attached. Attaching to a window
 * hands the view to the presenter, and detaching clears the presenter's subscriptions. showData
 * rebuilds the field container from the form's groups and keeps the views that can validate in a
 * list, so the fields property can report the invalid ones. The error, discard and logout dialogs
 * send their positive buttons back into the presenter.
 */
package com.allenex.syrefen.profile.ui.edit

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import com.allenex.syrefen.profile.LayoutIds
import com.allenex.syrefen.profile.ProfileIds
import com.allenex.syrefen.profile.ProfileStrings
import com.allenex.syrefen.profile.ui.edit.photo.PhotoEditor
import com.allenex.syrefen.profile.ui.edit.views.ProfileFieldView
import com.allenex.syrefen.profile.ui.edit.views.createButtonView
import com.allenex.syrefen.profile.ui.edit.views.createCategoryView
import com.allenex.syrefen.profile.ui.edit.views.createPhotoView
import com.allenex.syrefen.profile.ui.edit.views.emailView
import com.allenex.syrefen.profile.ui.edit.views.linkInputView
import com.allenex.syrefen.profile.ui.edit.views.multiLineInputView
import com.allenex.syrefen.profile.ui.edit.views.phoneView
import com.allenex.syrefen.profile.ui.edit.views.singleLineInputView
import com.allenex.syrefen.ui.common.widget.NavigationPresenter
import com.allenex.syrefen.ui.common.widget.ProgressButton
import com.allenex.syrefen.ui.common.widget.Toolbar
import com.allenex.syrefen.ui.screen.ScreenNamed
import com.allenex.syrefen.ui.screen.back.BackPressHandler
import com.allenex.syrefen.ui.screens.results.callbacks.ActivityResultListener
import com.allenex.syrefen.ui.screens.results.callbacks.ActivityResultReceiver

/**
 * The edit-profile screen: a form built from the field groups, the menu items under it and a save
 * button. The activity's results and permission results reach the photo editor through it.
 */
class EditProfileView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), EditProfileViewContract, BackPressHandler, ScreenNamed,
    ActivityResultReceiver, ActivityResultListener {

    override val screenName = "Profile: Edit"

    /**
     * Null until setPresenter runs; every callback uses a safe call, so clicks and lifecycle
     * events before then do nothing.
     */
    private var presenter: EditProfilePresenter? = null

    /**
     * Without it, photo fields are left out of the form, and activity and permission results are
     * dropped.
     */
    private var photoEditor: PhotoEditor? = null

    /**
     * Rebuilt on each showData call; it holds only views that implement ProfileFieldView, which
     * the fields getter validates.
     */
    private val fieldViews = mutableListOf<ProfileFieldView<*>>()

    /**
     * Looked up lazily, so the first access must come after inflate in init.
     */
    private val toolbar: Toolbar by lazy { findViewById<Toolbar>(ProfileIds.editProfileToolbar) }

    private val saveButton: ProgressButton by lazy { findViewById<ProgressButton>(ProfileIds.editProfileSaveButton) }

    init {
        orientation = VERTICAL
        fitsSystemWindows = true
        // Must run before the toolbar and save button are first touched, because their lazy
        // lookups search the inflated layout.
        inflate(context, LayoutIds.edit_profile_view, this)
        toolbar.setTitle(ProfileStrings.edit_profile_title)
        saveButton.setOnClickListener { presenter?.onSaveClicked() }
    }

    fun setNavigationPresenter(navigationPresenter: NavigationPresenter) {
        toolbar.setNavigationPresenter(navigationPresenter)
    }

    fun setPresenter(presenter: EditProfilePresenter) {
        this.presenter = presenter
    }

    fun setPhotoEditor(photoEditor: PhotoEditor) {
        this.photoEditor = photoEditor
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The presenter is attached only here, so setPresenter must run before the view joins a
        // window or the presenter never receives it.
        presenter?.attachView(this)
    }

    override fun onDetachedFromWindow() {
        // Each detach clears the presenter's subscriptions; a later reattach calls attachView
        // again.
        presenter?.clearSubscriptions()
        super.onDetachedFromWindow()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results are dropped when no photo editor has been set.
        photoEditor?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        photoEditor?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Reports false when no presenter is set, so the back press counts as not handled.
     */
    override fun onBackPressed(): Boolean = presenter?.onBackPressed() ?: false

    /**
     * The bound fields whose input does not pass validation.
     */
    override val fields: List<ProfileField>
        get() = fieldViews.filterNot { it.validate() }.mapNotNull { it.field }

    override fun setBackButtonVisible(visible: Boolean) {
        // Only true changes the toolbar; false leaves any icon and listener that are already set.
        if (visible) {
            toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
            toolbar.setNavigationOnClickListener { presenter?.onCloseClicked() }
        }
    }

    override fun showData(data: ProfileFormData) {
        // Returns without drawing when no presenter is set, because every field view needs its
        // callbacks.
        val presenter = presenter ?: return
        val container = findViewById<LinearLayout>(ProfileIds.editProfileFieldsContainer)
        // The container and the list are both cleared, so repeated calls neither duplicate views
        // nor keep stale fields.
        container.removeAllViews()
        fieldViews.clear()

        data.groups.forEach { group ->
            container.addView(createCategoryView(context, group))
            // Each field type goes to its own builder with its current value from data.values and
            // the presenter's change callback; phone fields also get a click callback.
            group.fields.forEach { field ->
                val view: View? = when (field) {
                    is ProfileField.TextField.SingleLineField ->
                        singleLineInputView(context, field, data.values.getFieldValue(field.id), presenter::onFieldChanged)
                    is ProfileField.TextField.MultiLineField ->
                        multiLineInputView(context, field, data.values.getFieldValue(field.id), presenter::onFieldChanged)
                    is ProfileField.TextField.LinkField ->
                        linkInputView(context, field, data.values.getFieldValue(field.id), presenter::onFieldChanged)
                    is ProfileField.EmailField ->
                        emailView(context, field, data.values.getFieldValue(field.id), presenter::onFieldChanged)
                    is ProfileField.Phone ->
                        phoneView(context, field, data.values.getFieldValue(field.id), presenter::onFieldChanged, presenter::onPhoneClicked)
                    is ProfileField.PhotoField -> photoEditor?.let {
                        // Photo fields get a view only when a photo editor is set; otherwise the
                        // result is null and the field is skipped.
                        createPhotoView(context, it, field, data.values.getFieldValue(field.id), presenter::onFieldChanged)
                    }
                }
                view?.let {
                    // Views that do not implement ProfileFieldView are still shown but are never
                    // validated.
                    if (it is ProfileFieldView<*>) fieldViews += it
                    container.addView(it)
                }
            }
        }

        // Buttons are added after all groups, at the end of the container.
        data.buttons.forEach { button ->
            container.addView(createButtonView(context, button, presenter::onButtonClicked))
        }
    }

    override fun showFieldValues(values: ProfileFieldValues) {
        // The bound views already write into the values they were built with.
    }

    override fun showError(message: CharSequence) {
        // The OK button has no listener, so it only dismisses the dialog.
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(ProfileStrings.common_ok, null)
            .show()
    }

    override fun showProgress() {
        saveButton.startProgress()
        // Clicks are blocked while progress shows, so a second save cannot start; hideProgress
        // enables them again.
        saveButton.isClickable = false
    }

    override fun hideProgress() {
        saveButton.stopProgress()
        saveButton.isClickable = true
    }

    override fun setProgress(progress: Int) {
        // Looks up a separate progress bar on each call, independent of the save button's own
        // progress.
        findViewById<ProgressBar>(ProfileIds.editProfileProgress).progress = progress
    }

    override fun confirmDiscard() {
        // Only the positive button reaches the presenter; cancel just dismisses.
        AlertDialog.Builder(context)
            .setMessage(ProfileStrings.edit_profile_discard_question)
            .setPositiveButton(ProfileStrings.edit_profile_discard) { _, _ -> presenter?.onFinished() }
            .setNegativeButton(ProfileStrings.edit_profile_cancel, null)
            .show()
    }

    /**
     * The logout item asks before the user is signed out.
     */
    override fun confirmLogout() {
        // Cancel only dismisses the dialog, and nothing is sent to the presenter.
        AlertDialog.Builder(context)
            .setMessage(ProfileStrings.edit_profile_logout_question)
            .setPositiveButton(ProfileStrings.edit_profile_logout) { _, _ -> presenter?.onLogoutClicked() }
            .setNegativeButton(ProfileStrings.edit_profile_cancel, null)
            .show()
    }
}
