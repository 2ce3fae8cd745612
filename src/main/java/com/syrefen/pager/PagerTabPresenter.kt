/*
 * Connects a tab view to two flows, one of badge values and one of titles, and collects both in a
 * presenter scope while their upstream work runs on the IO dispatcher. A badge appears only while
 * the view is not selected, and updateBadge either clears the stored value or shows it again.
 * bindTab reads just the first title for a TabLayout tab. unbind drops the view and cancels every
 * collection, so a later bindView or bindTab starts fresh ones.
 */
package com.syrefen.pager

import com.google.android.material.tabs.TabLayout
import com.allenex.syrefen.ui.presenter.PresenterScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.InternalCoroutinesApi

class PagerTabPresenter(
    private val titleSource: PagerTab.TitleSource,
    private val badgeSource: PagerTab.BadgeSource
) : PagerTab.TabPresenter {

    private var view: PagerTab.TabView? = null

    private val scope = PresenterScope()

    override fun bindView(view: PagerTab.TabView) {
        this.view = view
        // Each badge emission checks the view's selection first, so a selected tab never gets a
        // badge from this flow; an empty value clears the stored badge as well as hiding it.
        badgeSource.value()
            .flowOn(Dispatchers.IO)
            .onEach { value ->
                if (view.isSelected) {
                    // Skipping leaves badgeValue unchanged, so whatever was stored before
                    // selection stays until updateBadge clears it.
                    return@onEach
                }
                if (value.isNotEmpty()) {
                    view.badgeValue = value
                    view.showBadge()
                } else {
                    view.badgeValue = null
                    view.hideBadge()
                }
            }
            .launchIn(scope)
        titleSource.value()
            .flowOn(Dispatchers.IO)
            .onEach { title -> view.setTitle(title) }
            .launchIn(scope)
    }

    fun bindTab(tab: TabLayout.Tab) {
        scope.launch {
            // A failing title source falls back to a blank title
            val firstValue = TabTitleFlow(titleSource.value())
                .catch { emit(" ") }
                .first()
            // The first title goes straight onto the TabLayout tab. Later titles reach the bound
            // view through a second, separate collection of the title source, started in bindView.
            tab.setText(firstValue)
        }
    }

    override fun unbind() {
        view = null
        // cancelChildren stops the running collections but keeps the scope's own job active, so
        // later launches in it still run.
        scope.coroutineContext.cancelChildren()
    }

    override fun updateBadge(selected: Boolean) {
        view?.also { viewLocal ->
            if (viewLocal.isSelected) {
                viewLocal.badgeValue = null
                viewLocal.hideBadge()
            } else if (viewLocal.badgeValue.isNullOrEmpty().not()) {
                viewLocal.showBadge()
            }
        }
    }

    @OptIn(InternalCoroutinesApi::class)
    internal class TabTitleFlow(private val upstream: Flow<CharSequence>) :
        Flow<CharSequence> {
        /**
         * Each collection hands its collector, together with this flow, to a new
         * BlankTextReplacer.
         */
        override suspend fun collect(collector: FlowCollector<CharSequence>) {
            upstream
                .collect(BlankTextReplacer(collector, this))
        }
    }
}
