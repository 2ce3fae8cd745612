package com.allenex.syrefen.registration.common

import androidx.appcompat.app.AlertDialog

/**
 * Sets the dialog's text; a null message leaves the dialog without one.
 */
fun AlertDialog.Builder.setDialogMessage(message: CharSequence?): AlertDialog.Builder = setMessage(message)
