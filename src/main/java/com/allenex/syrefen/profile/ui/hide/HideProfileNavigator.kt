/*
 * Lets the hide-profile screen close itself.
 */
package com.allenex.syrefen.profile.ui.hide

interface HideProfileNavigator {
    fun close()
}
