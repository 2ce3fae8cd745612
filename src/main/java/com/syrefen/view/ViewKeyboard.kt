package com.syrefen.view

import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.getSystemService
import androidx.core.view.ViewCompat
import androidx.core.view.doOnNextLayout

/**
 * Focuses on this view and shows the software keyboard.
 */
fun View.focusAndShowKeyboard() {
	// Act now only if laid out with no pending layout; otherwise wait for the next layout pass.
	if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
		requestFocus()
		showKeyboard()
	} else {
		doOnNextLayout {
			requestFocus()
			showKeyboard()
		}
	}
}

/**
 * Shows the software keyboard after a short delay.
 */
fun View?.showKeyboard() {
	if (this == null) return
	// Without an input method service there is nothing to show, so return quietly.
	val inputMethodManager = context.getSystemService<InputMethodManager>() ?: return
	// The 100 ms delay lets the focus request settle before asking for the keyboard.
	postDelayed({ inputMethodManager.showSoftInput(this, 0) }, 100L)
}

/**
 * Hides the software keyboard.
 */
fun View?.hideKeyboard() {
	if (this == null) return
	context.getSystemService<InputMethodManager>()?.hideSoftInputFromWindow(windowToken, 0)
}
