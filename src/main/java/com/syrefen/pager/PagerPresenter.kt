/*
 * Binds a PagerView to the model's pages flow. Each emitted page list is pushed to the view as
 * tabs, and the view then shows either the tabs or the single page's title. Collection runs in a
 * presenter-owned scope that bind starts and unbind cancels, so the two calls are expected in
 * pairs.
 */
package com.syrefen.pager

import android.content.Context

import com.allenex.syrefen.ui.presenter.PresenterScope

import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

open class PagerPresenter<T : PagerModelBase, out R : Router>(
    protected val context: Context,

    protected val model: T,

    protected val router: R
) : Presenter<PagerView<*>> {

    private val scope = PresenterScope()

    override fun bind(view: PagerView<*>) {
        model.pages
            .onEach { view.setTabs(it) }
            .flatMapLatest { tabs ->
                when {
                    // flatMapLatest drops the previous title flow whenever new pages arrive, so an
                    // old first page's title stops updating the view.
                    tabs.size > 1 -> {
                        view.showTabs()
                        view.hideTitle()
                        emptyFlow<CharSequence>()
                    }
                    else -> {
                        view.hideTabs()
                        when {
                            tabs.isNotEmpty() -> tabs.first()
                                .createTitle(context)
                                .value()
                                .onEach { view.setTitle(it) }
                            else -> {
                                view.hideTitle()
                                emptyFlow<CharSequence>()
                            }
                        }
                    }
                }
            }
            .launchIn(scope)
    }

    override fun back() = router.back()

    override fun unbind() {
        // Only the children are cancelled, which leaves the scope usable for a later bind.
        scope.coroutineContext.cancelChildren()
    }

}
