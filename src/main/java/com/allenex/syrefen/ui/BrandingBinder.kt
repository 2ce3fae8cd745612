/*
 * Keeps an ImageView's background in step with a stream of event settings while the view is
 * attached to a window. bind loads at once if the view is already attached, then subscribes again
 * on each attach and clears every subscription on detach. Each settings value sets the branding
 * color and replaces the Picasso-loaded background image.
 */
package com.allenex.syrefen.ui

import android.view.View
import android.widget.ImageView
import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.services.update.assets.getEventBackground
import com.allenex.syrefen.services.update.assets.loadMenuBackground
import com.squareup.picasso.Picasso
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class BrandingBinder(private val settings: Observable<EventSettings>) {

    private val subscriptions = CompositeDisposable()

    fun bind(view: ImageView) {
        if (view.isAttachedToWindow) {
            loadBranding(view)
        }

        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {

            override fun onViewAttachedToWindow(v: View) = loadBranding(view)

            override fun onViewDetachedFromWindow(v: View) = dispose()
        })
    }

    private fun loadBranding(view: ImageView) {
        // Results are delivered on the main thread because the consumer changes the view.
        subscriptions.add(settings
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(BrandingConsumer(view))
        )
    }

    private fun dispose() {
        // clear disposes the current subscriptions but leaves the composite usable, so a later
        // attach can subscribe again.
        subscriptions.clear()
    }

    private class BrandingConsumer(private val view: ImageView) : Consumer<EventSettings> {

        override fun accept(settings: EventSettings) = applySettings(settings)

        fun applySettings(settings: EventSettings) {
            settings.branding?.let {
                view.setBackgroundColor(it.color)
            }

            // Cancelling any pending load for this view first stops an older request from
            // finishing after a newer one.
            Picasso.get().cancelRequest(view)

            settings
                    .getEventBackground(view.context)
                    ?.let {
                        Picasso.get()
                                .loadMenuBackground(view.context, it)
                                .noFade()
                                .into(view)
                    }
        }
    }
}
