/*
 * Chooses between saving the event settings and a completed no-op, depending on the request's
 * writeSettings flag. Either way, a log line is written when the Completable is subscribed, not
 * when it is built. The two stateless consumer objects are shared by every call.
 */
package com.allenex.syrefen.services.update.tasks

import com.allenex.syrefen.events.EventSettingsRepository
import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.services.update.UpdateRequest
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

fun saveEventSettings(
        data: UpdateRequest,
        repository: EventSettingsRepository
) = if (data.writeSettings) {
    repository
            .saveSettings(data.eventId, data.locale, data.settings)
            .doOnSubscribe(SaveSettingsAction)
} else {
    // An already-completed Completable keeps the return type the same as in the save branch, so
    // callers can chain it in the same way.
    Completable
            .complete()
            .doOnSubscribe(SkipSettingsAction)
}

private object SaveSettingsAction : Consumer<Disposable> {
    override fun accept(t: Disposable) {
        Logger.info("EventLoader", "Saving EventSettings")
    }
}

private object SkipSettingsAction : Consumer<Disposable> {
    override fun accept(t: Disposable) {
        Logger.info("EventLoader", "Skip saving EventSettings. They are up to date")
    }
}
