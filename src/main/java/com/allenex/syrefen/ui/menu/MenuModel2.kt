/*
 * Data source contract for the menu: an observable item list with refresh, checks for tag
 * preselection and authorization, notification clearing, sign-in, feedback sending and analytics.
 */
package com.allenex.syrefen.ui.menu

import com.allenex.syrefen.analytics.Analytics
import com.allenex.syrefen.auth.AuthSource
import com.minyushov.adapter.AdapterItem
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

interface MenuModel2 {

    fun getItems(): Observable<List<AdapterItem>>

    fun refresh()

    fun shouldPreselectTags(): Single<Boolean>

    fun isAuthorized(): Single<Boolean>

    val eventId: Long

    fun clearNotifications(componentId: String): Completable

    fun signIn(source: AuthSource): Completable

    suspend fun sendFeedback()

    val analytics: Analytics
}
