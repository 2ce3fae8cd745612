/*
 * Shows a short toast with the given message in one call.
 */
package com.syrefen.utils

import android.content.Context
import android.widget.Toast

fun toast(context: Context, message: CharSequence) = Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
