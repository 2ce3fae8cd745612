/*
 * Builds and runs the image downloads for an event update. loadEventAssets turns the read results
 * into asset operations: one for attendee data, one for schedule data, and one event-level
 * operation from the request settings. OperationSplitter then sorts them into REQUIRED and other
 * operations. CompletableMerger returns a Completable that waits only for the required ones and
 * starts the rest once those finish.
 */
package com.allenex.syrefen.services.update.assets

import android.content.Context
import com.syrefen.picasso.ImageDownloader
import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.services.update.reader.ReadAttendeesOperation
import com.allenex.syrefen.services.update.reader.ReadParams
import com.allenex.syrefen.services.update.reader.ScheduleRead
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Single
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.internal.functions.Functions

internal class EventAssetsLoader(
        private val context: Context,
        private val downloader: ImageDownloader
) {

    /**
     * The operation list is built inside map, so nothing is created or downloaded until the
     * returned Completable is subscribed. Each subscription builds the list again.
     */
    fun loadEventAssets(eventData: ReadParams): Completable = Single.just(eventData)
            .map { eventData.data }
            .map {
                // mapNotNull drops every read result that is neither attendee nor schedule data.
                // The event-settings operation is appended afterwards, so the list always has at
                // least one entry, even when eventData.data is empty.
                it.mapNotNull {
                    when (it) {
                        is ReadAttendeesOperation.Data -> attendeesOperation(it)
                        is ScheduleRead.Data -> scheduleOperation(it)
                        else -> null
                    }
                } + readEventAssetsOperation(context, eventData.request.settings)
            }
            .map(OperationSplitter)
            .flatMapCompletable(CompletableMerger)

    private fun attendeesOperation(data: ReadAttendeesOperation.Data): ReadAssetsOperation =
            readAttendeesAssetsOperation(data, downloader)

    private fun scheduleOperation(data: ScheduleRead.Data) = readScheduleAssetsOperation(data, downloader)

    /**
     * partition keeps list order on each side. For example, [REQUIRED a, optional b, REQUIRED c]
     * becomes ([a, c], [b]).
     */
    private object OperationSplitter : Function<List<ReadAssetsOperation>, Pair<List<Completable>, List<Completable>>> {
        override fun apply(t: List<ReadAssetsOperation>): Pair<List<Completable>, List<Completable>> = t
                .partition { it.type == ReadAssetsOperation.Type.REQUIRED }
                .let { (required, nonRequired) ->
                    required.map { it.completable } to nonRequired.map { it.completable }
                }
    }

    private object CompletableMerger : Function<Pair<List<Completable>, List<Completable>>, CompletableSource> {
        /**
         * Completable.merge fails as soon as any required operation fails. In that case
         * doOnComplete never runs, so the non-required operations are never started. With no
         * required operations the merge completes at once and the others start immediately.
         */
        override fun apply(t: Pair<List<Completable>, List<Completable>>): CompletableSource = t
                .let { (required, nonRequired) ->
                    // Non-required resources are started separately; their failures are only logged.
                    Completable.merge(required).doOnComplete(CompletableRunner(nonRequired))
                }

        private class CompletableRunner(private val list: List<Completable>) : Action {
            /**
             * This subscription is not linked to the caller's, so disposing the Completable from
             * loadEventAssets does not stop these downloads.
             */
            override fun run() {
                Completable.merge(list).subscribe(Functions.EMPTY_ACTION, ErrorLogger)
            }

            private object ErrorLogger : Consumer<Throwable> {
                override fun accept(e: Throwable?) {
                    Logger.error("EventResources", "Unable to load event resource", e)
                }
            }

        }
    }
}
