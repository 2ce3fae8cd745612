package com.syrefen.pager

import com.allenex.syrefen.analytics.Analytics

import org.koin.core.KoinComponent

abstract class PagerModel(private val pageIndex: Long, private val componentId: String)
    : PagerModelBase, KoinComponent {

    // The Koin scope is taken on construction, the analytics instance is resolved on first use
    private val analyticsDelegate = getKoin().c().let { scope -> lazy<Analytics> { scope.a(Analytics::class, null, null) } }

    /**
     * Resolved once on first call. Later calls return the same instance.
     */
    override fun getAnalytics(): Analytics = analyticsDelegate.value

    /**
     * Both values are fixed at construction and returned as given.
     */
    override fun getComponentId(): String = componentId

    override fun getPageIndex(): Long = pageIndex

}
