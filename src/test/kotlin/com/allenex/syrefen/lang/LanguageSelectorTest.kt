/*
 * Drives LanguageSelector with an in-memory AppLocaleManager whose selected code stays null until
 * setLocale runs. showIfNeeded returns true and shows a list dialog while nothing is selected.
 * Picking an item stores its code and calls the recreate callback once, after which showIfNeeded
 * returns false.
 */
package com.allenex.syrefen.lang

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.allenex.syrefen.lang.ui.LanguageSelector
import com.allenex.syrefen.services.locale.AppLocale
import com.allenex.syrefen.services.locale.AppLocaleManager
import com.allenex.syrefen.services.locale.LocaleState
import io.reactivex.Observable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LanguageSelectorTest {

    private val locales = object : AppLocaleManager {
        var selected: String? = null
        override fun selectedLocale() = selected
        override fun locale(): Observable<AppLocale> = Observable.never()
        // With nothing selected, current falls back to "ru-RU".
        override fun current() = AppLocale(selected ?: "ru-RU")
        override fun observeLocale(): Flow<LocaleState> = emptyFlow()
        override fun setLocale(code: String?) { selected = code }
    }

    @Test
    fun asks_until_a_language_is_picked_then_recreates_in_it() {
        val activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java)
                .create().start().resume().get()
        activity.setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        var recreated = 0
        // The third argument counts recreations. The list order sets the dialog positions, so
        // "en-US" is item 1.
        val selector = LanguageSelector(locales, listOf("ru-RU", "en-US"), { recreated++ }, {})

        assertTrue(selector.showIfNeeded(activity))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The item shows the language name, not the code "en-US".
        assertEquals("English", dialog.listView.adapter.getItem(1))
        dialog.listView.performItemClick(null, 1, 1)
        // The click's effects run on the main looper, so the looper is drained before the checks.
        ShadowLooper.idleMainLooper()

        assertEquals("en-US", locales.selected)
        assertEquals(1, recreated)
        // Now that a code is stored, the selector no longer asks.
        assertFalse(selector.showIfNeeded(activity))
    }
}
