package com.syrefen.pager

import com.allenex.syrefen.analytics.Analytics

import org.koin.core.KoinComponent

abstract class PagerModel(override val eventId: Long, override val componentId: String)
    : PagerModelBase, KoinComponent {

    // The Koin scope is taken on construction, the analytics instance is resolved on first use
    private val analyticsDelegate = getKoin().rootScope.let { scope -> lazy<Analytics> { scope.get(Analytics::class, null, null) } }

    /**
     * Resolved once on first call. Later calls return the same instance.
     */
    override val analytics: Analytics
        get() = analyticsDelegate.value

}
