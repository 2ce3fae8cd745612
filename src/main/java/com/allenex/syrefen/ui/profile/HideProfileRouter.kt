/*
 * Closing the hide-profile screen goes through the main activity's back handling, so it acts like
 * pressing Back.
 */
package com.allenex.syrefen.ui.profile

import android.content.Context
import com.allenex.syrefen.profile.ui.hide.HideProfileNavigator
import com.allenex.syrefen.ui.MainActivity

internal class HideProfileRouter(private val context: Context) : HideProfileNavigator {

    override fun close() {
        MainActivity.get(context).onBackPressed()
    }
}
