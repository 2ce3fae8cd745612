/*
 * Prefetches an event's menu images through Picasso as one required asset-reading step. Three
 * suspend downloads each run on Dispatchers.Default inside rxCompletable. mergeDelayError lets
 * every download finish before an error is reported. A missing background fails the step, while
 * absent logos are simply skipped.
 */
package com.allenex.syrefen.services.update.assets

import android.content.Context
import com.syrefen.picasso.await
import com.allenex.syrefen.api.content.entities.EventSettings
import com.squareup.picasso.Picasso
import io.reactivex.Completable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx2.rxCompletable

internal fun readEventAssetsOperation(context: Context, settings: EventSettings): ReadAssetsOperation =
        ReadAssetsOperation(
                type = ReadAssetsOperation.Type.REQUIRED,
                operation = Completable.mergeDelayError(listOf(
                        rxCompletable(Dispatchers.Default) { downloadMenuBackground(settings, context) },
                        rxCompletable(Dispatchers.Default) { downloadMenuLogo(settings, context) },
                        rxCompletable(Dispatchers.Default) { downloadTopMenuLogoR(settings, context) })))

private suspend fun downloadMenuLogo(settings: EventSettings, context: Context) {
    // A null anywhere along the branding chain skips the download, and the call completes
    // normally.
    settings.branding?.menuLogo?.url?.let {
        Picasso.get().loadMenuBottomLogo(context, it).await()
    }
}

private suspend fun downloadTopMenuLogoR(settings: EventSettings, context: Context) {
    settings.branding?.headerLogo?.let { logo ->
        logo.url?.let {
            val picasso = Picasso.get()

            // The header logo's type picks the Picasso load call: the logo loader for IMAGE, the
            // icon loader for ICON.
            when (logo.type) {
                EventSettings.Branding.MenuLogo.Type.IMAGE -> picasso.loadMenuHeaderLogo(context, it).await()
                EventSettings.Branding.MenuLogo.Type.ICON -> picasso.loadMenuHeaderIcon(context, it).await()
            }
        }
    }
}

private suspend fun downloadMenuBackground(settings: EventSettings, context: Context) {
    // Unlike the logos, a missing background is an error. Its exception fails the whole required
    // operation.
    val url = settings.getEventBackground(context)
            ?: throw NoSuchElementException("Menu background not found")

    Picasso.get()
            .loadMenuBackground(context, url)
            .await()
}
