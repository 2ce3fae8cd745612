/*
 * Works out, for one event and locale, which content settings an update should use and wraps them
 * in an UpdateRequest. checkUpdate resolves the event's public id, then fetches content info, then
 * fetches the content version. The version date decides whether settings are fetched again from
 * eventsApi or read from eventSettingsRepository. If local settings cannot be read, the code falls
 * back to the API. The steps run as chained Single flatMaps, and an error at any stage fails the
 * returned Single unless FallbackOnError handles it.
 */
package com.allenex.syrefen.services.update

import com.allenex.syrefen.api.EventInfoApi
import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.api.mobile.entities.EventContentInfo
import com.allenex.syrefen.api.mobile.entities.EventVersion
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.events.EventSettingsRepository
import com.allenex.syrefen.multievent.data.EventInfo
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import java.io.FileNotFoundException
import java.util.Date

class EventContentUpdater(
        private val contentInfoRepository: ContentInfo,
        private val eventsRepository: EventInfo,
        private val eventSettingsRepository: EventSettingsRepository,
        private val eventsApi: EventInfoApi) {

    /**
     * Recovers only from FileNotFoundException or NullPointerException raised while loading stored
     * settings, by fetching them from the API instead. Any other throwable is re-emitted
     * unchanged, so the whole update fails.
     */
    private inner class FallbackOnError(
            private val request: UpdateKey,
            private val contentLocale: String,
            private val contentPath: String,
            private val date: Date) : Function<Throwable, SingleSource<UpdateRequest>> {

        override fun apply(throwable: Throwable): SingleSource<UpdateRequest> {
            return when (throwable) {
                is FileNotFoundException,
                is NullPointerException ->
                    eventsApi.getEventSettings(contentPath)
                            .map(FallbackInfoMapper(request, contentLocale, contentPath, date))

                else -> Single.error<UpdateRequest>(throwable)
            }
        }
    }

    /**
     * Builds the request used after the stored content was found out of date; the last
     * UpdateRequest argument is left at its default.
     */
    private inner class UpdatedInfoMapper(
            private val request: UpdateKey,
            private val contentLocale: String,
            private val contentPath: String,
            private val date: Date) : Function<EventSettings, UpdateRequest> {

        override fun apply(eventSettings: EventSettings): UpdateRequest {
            return UpdateRequest(request.eventId, request.locale, contentPath, contentLocale, date, eventSettings)
        }
    }

    /**
     * Builds the same fields as UpdatedInfoMapper but is applied only on the fallback path from
     * FallbackOnError.
     */
    private inner class FallbackInfoMapper(
            private val request: UpdateKey,
            private val contentLocale: String,
            private val contentPath: String,
            private val date: Date) : Function<EventSettings, UpdateRequest> {

        override fun apply(eventSettings: EventSettings): UpdateRequest {
            return UpdateRequest(request.eventId, request.locale, contentPath, contentLocale, date, eventSettings)
        }
    }

    /**
     * Used when stored settings load successfully; it is the only mapper that passes false as the
     * final UpdateRequest argument.
     */
    private inner class UpdatedInfoShortMapper(
            private val request: UpdateKey,
            private val contentLocale: String,
            private val contentPath: String,
            private val date: Date) : Function<EventSettings, UpdateRequest> {

        override fun apply(eventSettings: EventSettings): UpdateRequest {
            return UpdateRequest(request.eventId, request.locale, contentPath, contentLocale, date, eventSettings, false)
        }
    }

    private inner class UpToDateCheck(
            private val request: UpdateKey,
            private val contentLocale: String,
            private val contentPath: String,
            private val date: Date
    ) : Function<Boolean, SingleSource<UpdateRequest>> {

        /**
         * An outdated version always costs a network call. An up-to-date version reaches the
         * network only if the stored settings fail with one of FallbackOnError's two exception
         * types.
         */
        override fun apply(isUpToDate: Boolean): SingleSource<UpdateRequest> =
                if (!isUpToDate) {
                    eventsApi.getEventSettings(contentPath)
                            .map(UpdatedInfoMapper(request, contentLocale, contentPath, date))
                } else {
                    // Use the stored settings; load them from the API again if they are missing or unreadable
                    eventSettingsRepository.loadSettings(request.eventId, contentLocale)
                            .map(UpdatedInfoShortMapper(request, contentLocale, contentPath, date))
                            .onErrorResumeNext(FallbackOnError(request, contentLocale, contentPath, date))
                }

    }

    private inner class VersionCheck(
            private val request: UpdateKey,
            private val contentLocale: String,
            private val contentPath: String
    ) : Function<Date, SingleSource<UpdateRequest>> {

        /**
         * The same version date is both checked against stored content and carried into the
         * resulting UpdateRequest as its date.
         */
        override fun apply(version: Date): SingleSource<UpdateRequest> {
            return contentInfoRepository.isUpToDate(request.eventId, contentLocale, version)
                    .flatMap(UpToDateCheck(request, contentLocale, contentPath, version))
        }
    }

    private inner class ContentInfoMapper(private val request: UpdateKey) : Function<EventContentInfo, SingleSource<out UpdateRequest>> {

        override fun apply(eventContentInfo: EventContentInfo): SingleSource<out UpdateRequest> {
            // error() throws IllegalStateException inside the flatMap function, which RxJava turns
            // into an onError of the returned Single rather than a crash.
            val contentPath = eventContentInfo.contentPath ?: error("'contentPath' cannot be null")
            val contentLocale = eventContentInfo.contentLocale ?: error("'contentLocale' cannot be null")

            return eventsApi.getEventVersion(contentPath)
                    .map(VersionDateMapper.INSTANCE)
                    .flatMap(VersionCheck(request, contentLocale, contentPath))
        }
    }

    /**
     * Holds no state, so the single shared INSTANCE is reused for every update check.
     */
    private class VersionDateMapper : Function<EventVersion, Date> {

        override fun apply(eventVersion: EventVersion): Date {
            return eventVersion.date ?: error("'version' cannot be null")
        }

        companion object {

            val INSTANCE: VersionDateMapper = VersionDateMapper()
        }
    }

    /**
     * Nothing runs until the returned Single is subscribed, and each stage starts only after the
     * previous one emits.
     */
    fun checkUpdate(request: UpdateKey): Single<UpdateRequest> {
        return eventsRepository.getEventPublicId(request.eventId)
                .flatMap {
                    eventsApi.getEventContentInfo(it, request.locale)
                }.flatMap(ContentInfoMapper(request))
    }
}
