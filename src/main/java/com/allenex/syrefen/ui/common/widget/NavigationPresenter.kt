package com.allenex.syrefen.ui.common.widget

import android.content.Context
import com.allenex.syrefen.ui.screen.navigation.NavigationService
import io.reactivex.Observable

/**
 * Presents a screen's navigation button: it opens the event's menu and shows a badge while the
 * menu holds unseen items. badges emits their count.
 */
class NavigationPresenter(private val context: Context, private val badges: Observable<Int>) {

    fun observeBadge(): Observable<Int> = badges.distinctUntilChanged()

    fun onNavigationClicked() = NavigationService.from(context).openMenu()
}
