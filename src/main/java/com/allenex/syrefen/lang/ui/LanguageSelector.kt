package com.allenex.syrefen.lang.ui

import android.app.Activity
import android.app.Dialog
import androidx.appcompat.app.AlertDialog
import com.allenex.syrefen.services.locale.AppLocaleManager
import java.util.Locale

/**
 * Asks for the app's language until the user has picked one. Picking stores the choice and calls
 * onRecreate, so the activity comes back in that language; cancelling calls onBack.
 */
class LanguageSelector(
        private val locales: AppLocaleManager,
        private val languages: List<String>,
        private val onRecreate: () -> Unit,
        private val onBack: () -> Unit
) {

    interface Factory {

        fun create(onRecreate: () -> Unit, onBack: () -> Unit): LanguageSelector
    }

    private var dialog: Dialog? = null

    /**
     * Returns true while the choice is on screen, i.e. no language has been picked yet.
     */
    fun showIfNeeded(activity: Activity): Boolean {
        if (locales.selectedLocale() != null) return false
        if (dialog?.isShowing == true) return true

        val names = languages.map { tag ->
            val locale = Locale.forLanguageTag(tag)
            locale.getDisplayLanguage(locale).replaceFirstChar { it.titlecase(locale) }
        }.toTypedArray()

        dialog = AlertDialog.Builder(activity)
                .setItems(names) { _, which ->
                    dialog = null
                    locales.setLocale(languages[which])
                    onRecreate()
                }
                .setOnCancelListener {
                    dialog = null
                    onBack()
                }
                .show()
        return true
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
