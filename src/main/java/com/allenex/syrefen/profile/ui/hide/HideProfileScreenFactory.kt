/*
 * Contract for building the hide-profile screen view for a user and navigator.
 */
package com.allenex.syrefen.profile.ui.hide

import android.content.Context
import android.view.View

interface HideProfileScreenFactory {
    fun createView(context: Context, userId: Long, router: HideProfileNavigator): View
}
