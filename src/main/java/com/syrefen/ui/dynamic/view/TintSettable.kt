/*
 * Contract for views that accept a color state list tint, or null.
 */
package com.syrefen.ui.dynamic.view

import android.content.res.ColorStateList

interface TintSettable {
	fun setTint(tint: ColorStateList?)
}
