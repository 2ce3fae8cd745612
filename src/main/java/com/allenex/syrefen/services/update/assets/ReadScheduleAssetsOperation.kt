/*
 * Prefetches the images referenced by a schedule's advertisements as one required asset-reading
 * step. An Empty schedule completes at once. A loaded one maps each advertisement to the downloads
 * it needs and runs them together.
 */
package com.allenex.syrefen.services.update.assets

import com.syrefen.picasso.ImageDownloader
import com.allenex.syrefen.services.update.reader.ScheduleRead
import io.reactivex.Completable
import io.reactivex.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx2.rxCompletable
import java.util.LinkedList

internal fun readScheduleAssetsOperation(data: ScheduleRead.Data, downloader: ImageDownloader): ReadAssetsOperation =
        ReadAssetsOperation(
                type = ReadAssetsOperation.Type.REQUIRED,
                operation = when (data) {
                    is ScheduleRead.Data.Empty -> Completable.complete()
                    is ScheduleRead.Data.ScheduleLoaded -> Observable.fromIterable(data.schedule.advertisements)
                            .flatMapCompletable({ advertisement ->
                                val list = LinkedList<Completable>()

                                // An advertisement yields zero, one or two prefetches. With none,
                                // merging the empty list completes immediately.
                                advertisement.logo?.let { logo ->
                                    list.add(rxCompletable(Dispatchers.Default) { downloader.prefetch(logo) })
                                }

                                advertisement.imageUrl?.let { image ->
                                    list.add(rxCompletable(Dispatchers.Default) { downloader.prefetch(image) })
                                }

                                // The true flag passed to flatMapCompletable delays errors, so one
                                // failed advertisement doesn't stop the rest. Errors surface after
                                // every advertisement's downloads have terminated.
                                Completable.mergeDelayError(list)
                            }, true)
                })
