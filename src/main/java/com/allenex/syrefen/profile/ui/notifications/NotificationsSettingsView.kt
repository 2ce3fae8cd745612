/*
 * Shows the notifications settings in one of three states (loading, error or content) and passes
 * user actions to its presenter. The presenter is attached when the view appears and detached when
 * it disappears, and it calls back into the state methods here. The presenter field must be set
 * before the view appears or any button is tapped. The apply button enters progress and stops
 * taking clicks until a save error re-enables it; a successful save calls router.close() without
 * resetting it.
 */
package com.allenex.syrefen.profile.ui.notifications

import android.content.Context
import android.net.ConnectivityManager
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.syrefen.net.getNetworkType
import com.google.android.material.switchmaterial.SwitchMaterial
import com.allenex.syrefen.profile.LayoutIds
import com.allenex.syrefen.profile.ProfileDrawables
import com.allenex.syrefen.profile.ProfileIds
import com.allenex.syrefen.profile.ProfileStrings
import com.allenex.syrefen.services.errors.getLocalizedError
import com.allenex.syrefen.ui.common.utils.fadeIn
import com.allenex.syrefen.ui.common.view.ErrorView
import com.allenex.syrefen.ui.common.view.LoadingView
import com.allenex.syrefen.ui.common.widget.ProgressButton
import com.allenex.syrefen.ui.screen.ScreenNamed
import com.allenex.syrefen.ui.screen.ViewLifecycleListener

/**
 * Implementation of the [NotificationsView], presented as a [LinearLayout].
 *
 * @param context the context of the view
 *
 * @param attrs resource attributes from XML
 */
internal class NotificationsSettingsView constructor(context: Context,
                                                     attrs: AttributeSet? = null,
                                                     defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), NotificationsView, ViewLifecycleListener, ScreenNamed {

    override val screenName = "Profile: Notifications settings"

    /**
     * Reading it before assignment throws UninitializedPropertyAccessException, so whoever creates
     * the view must set it first.
     */
    lateinit var presenter: NotificationsPresenter

    init {
        orientation = VERTICAL
        fitsSystemWindows = true

        // Inflates the layout with this view as its parent, so every later findViewById searches
        // inside it.
        View.inflate(context, LayoutIds.notifications_settings_view, this)

        // Retry repeats the load, which first switches the screen back to the loading state.
        findViewById<ErrorView>(ProfileIds.notificationSettingsErrorView).setRefreshButtonOnClickListener {
            presenter.retry()
        }

        findViewById<ProgressButton>(ProfileIds.notificationSettingsApplyButton).setOnClickListener {
            // Showing progress and disabling clicks keeps a second tap from sending a second save
            // while one is running.
            findViewById<ProgressButton>(ProfileIds.notificationSettingsApplyButton).startProgress()

            findViewById<ProgressButton>(ProfileIds.notificationSettingsApplyButton).apply {
                isClickable = false
            }

            // Hidden switches were unchecked by hideEmail or hideSms, so an unavailable channel is
            // saved as false.
            val email = findViewById<SwitchMaterial>(ProfileIds.notificationSettingsEmailSwitch).isChecked
            val sms = findViewById<SwitchMaterial>(ProfileIds.notificationSettingsSmsSwitch).isChecked
            val push = findViewById<SwitchMaterial>(ProfileIds.notificationSettingsPushSwitch).isChecked

            presenter.saveSettings(email, sms, push)
        }
    }

    /**
     * Unchecking makes a hidden channel submit false. Inside with, the receiver is the switch, so
     * the group lookup is qualified with this view to search the whole layout rather than the
     * switch's children.
     */
    override fun hideEmail() = with(findViewById<SwitchMaterial>(ProfileIds.notificationSettingsEmailSwitch)) {
        isChecked = false
        this@NotificationsSettingsView.findViewById<Group>(ProfileIds.notificationSettingsEmailGroup).visibility = View.GONE
    }

    override fun hideSms() = with(findViewById<SwitchMaterial>(ProfileIds.notificationSettingsSmsSwitch)) {
        isChecked = false
        this@NotificationsSettingsView.findViewById<Group>(ProfileIds.notificationSettingsSmsGroup).visibility = View.GONE
    }

    /**
     * Reached when the load failed with an ApiException; the content keeps the zero alpha set by
     * showLoading.
     */
    override fun showApiError() {
        findViewById<ErrorView>(ProfileIds.notificationSettingsErrorView).setIcon(ProfileDrawables.placeholder_server_error)
        findViewById<ErrorView>(ProfileIds.notificationSettingsErrorView).setTitle(ProfileStrings.error_api)
        showErrorState()
    }

    override fun showContent() {
        // showLoading left the content and apply button at alpha 0; they fade back in while the
        // loading and error views are removed.
        findViewById<ConstraintLayout>(ProfileIds.notificationSettingsContentView).fadeIn()
        findViewById<ProgressButton>(ProfileIds.notificationSettingsApplyButton).fadeIn()
        findViewById<LoadingView>(ProfileIds.notificationSettingsLoadingView).visibility = View.GONE
        findViewById<ErrorView>(ProfileIds.notificationSettingsErrorView).visibility = View.GONE
    }

    /**
     * The address itself becomes the switch label, and the switch state comes from the loaded
     * settings.
     */
    override fun showEmail(email: String, enabled: Boolean) {
        findViewById<SwitchMaterial>(ProfileIds.notificationSettingsEmailSwitch).text = email
        findViewById<SwitchMaterial>(ProfileIds.notificationSettingsEmailSwitch).isChecked = enabled
        findViewById<Group>(ProfileIds.notificationSettingsEmailGroup).visibility = View.VISIBLE
    }

    override fun showPush(enabled: Boolean) {
        findViewById<SwitchMaterial>(ProfileIds.notificationSettingsPushSwitch).isChecked = enabled
        findViewById<Group>(ProfileIds.notificationSettingsPushGroup).visibility = View.VISIBLE
    }

    /**
     * Leaves progress and restores clicks so the user can try again; the content stays as it was.
     */
    override fun showSaveError() {
        findViewById<ProgressButton>(ProfileIds.notificationSettingsApplyButton).stopProgress()

        findViewById<ProgressButton>(ProfileIds.notificationSettingsApplyButton).apply {
            isClickable = true
        }

        // The dialog message comes from the current network type rather than from the failure
        // itself.
        AlertDialog.Builder(context)
                .setMessage(getNetworkType(ContextCompat.getSystemService(context, ConnectivityManager::class.java)).getLocalizedError(context))
                .setPositiveButton(ProfileStrings.common_ok, null)
                .show()
    }

    /**
     * Clears an earlier error before loading. The content and apply button are hidden by alpha
     * rather than visibility, so showContent can fade them back in.
     */
    override fun showLoading() {
        findViewById<ErrorView>(ProfileIds.notificationSettingsErrorView).visibility = View.GONE
        findViewById<LoadingView>(ProfileIds.notificationSettingsLoadingView).hideError()
        findViewById<LoadingView>(ProfileIds.notificationSettingsLoadingView).showLoading()
        findViewById<LoadingView>(ProfileIds.notificationSettingsLoadingView).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(ProfileIds.notificationSettingsContentView).alpha = 0F
        findViewById<ProgressButton>(ProfileIds.notificationSettingsApplyButton).alpha = 0F
    }

    /**
     * Like the save error dialog, the title comes from the network type as it is when the error is
     * shown.
     */
    override fun showNoConnectionError() {
        findViewById<ErrorView>(ProfileIds.notificationSettingsErrorView).setIcon(ProfileDrawables.placeholder_no_connection)
        findViewById<ErrorView>(ProfileIds.notificationSettingsErrorView).setTitle(getNetworkType(ContextCompat.getSystemService(context, ConnectivityManager::class.java)).getLocalizedError(context))
        showErrorState()
    }

    override fun showPhone(phone: String, enabled: Boolean) {
        findViewById<SwitchMaterial>(ProfileIds.notificationSettingsSmsSwitch).text = phone
        findViewById<SwitchMaterial>(ProfileIds.notificationSettingsSmsSwitch).isChecked = enabled
        findViewById<Group>(ProfileIds.notificationSettingsSmsGroup).visibility = View.VISIBLE
    }

    /**
     * Each appearance attaches the presenter, which starts a fresh load.
     */
    override fun onViewAppeared() {
        presenter.attach(this)
    }

    /**
     * Detaching cancels pending load and save requests and drops the presenter's reference to this
     * view.
     */
    override fun onViewDisappeared() {
        presenter.detach()
    }

    /**
     * Shows the error view in place of the loading view.
     */
    private fun showErrorState() {
        // The content and apply button keep the zero alpha from showLoading, so only the error
        // view is visible.
        findViewById<ErrorView>(ProfileIds.notificationSettingsErrorView).visibility = View.VISIBLE
        findViewById<LoadingView>(ProfileIds.notificationSettingsLoadingView).visibility = View.GONE
    }
}
