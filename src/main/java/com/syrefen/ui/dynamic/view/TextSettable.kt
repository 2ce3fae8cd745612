/*
 * Contract for views whose displayed text can be set, including null.
 */
package com.syrefen.ui.dynamic.view

interface TextSettable {
	fun setText(text: CharSequence?)
}
