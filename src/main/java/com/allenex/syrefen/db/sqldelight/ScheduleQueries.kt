/*
 * Declares the reads behind a schedule view. They cover session lists filtered by event, locale
 * and group ids, optionally narrowed by a location, by tags, to favorites or by a text search,
 * plus the speakers, tags, locations and advertisements shown with them. Session and advertisement
 * queries take a mapper, so the caller builds its own row type from the columns. Speaker, tag and
 * location queries return fixed row classes that each carry a sessionId, so one result can be
 * matched back to many sessions. Session queries take deviceId and favoriteType beside the
 * isFavorite value their mapper receives.
 */
package com.allenex.syrefen.db.sqldelight

import com.allenex.syrefen.Color
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter
import java.util.Date

public interface ScheduleQueries : Transacter {
  /**
   * The mapper is called once per result row with that row's columns in the order of its
   * parameters; T is bounded by Any because SQLDelight queries yield non-null rows.
   */
  public fun <T: Any> scheduleSession(eventId: Long, deviceId: String, favoriteType: FavoriteType, groupIds: Collection<Long>, locale: String, mapper: (serverId_: Long, eventId_: Long, title: String, start_date: Date, end_date: Date, icon: String?, style: SessionStyle, isFavorite: Boolean) -> T) : Query<T>

  public fun <T: Any> scheduleSessionForLocation(eventId: Long, deviceId: String, favoriteType: FavoriteType, groups: Collection<Long>, locationId: Long, locale: String, mapper: (serverId_: Long, eventId_: Long, title: String, start_date: Date, end_date: Date, icon: String?, style: SessionStyle, isFavorite: Boolean) -> T) : Query<T>

  /**
   * Unlike its siblings, this one also takes two SessionStyle arguments, styleEvent and
   * styleFiller, which are bound into the query together with the tag ids.
   */
  public fun <T: Any> scheduleSessionForTags(eventId: Long, deviceId: String, favoriteType: FavoriteType, groups: Collection<Long>, tagIds: Collection<Long>, styleEvent: SessionStyle, styleFiller: SessionStyle, locale: String, mapper: (serverId_: Long, eventId_: Long, title: String, start_date: Date, end_date: Date, icon: String?, style: SessionStyle, isFavorite: Boolean) -> T) : Query<T>

  /**
   * Takes a collection of SessionStyle values rather than a single one, and puts the group ids
   * first in its argument order, unlike the other session queries.
   */
  public fun <T: Any> favoriteScheduleSession(groups: Collection<Long>, deviceId: String, eventId: Long, favoriteType: FavoriteType, locale: String, styles: Collection<SessionStyle>, mapper: (serverId_: Long, eventId_: Long, title: String, start_date: Date, end_date: Date, icon: String?, style: SessionStyle, isFavorite: Boolean) -> T) : Query<T>

  public fun <T: Any> scheduleSessionForQuery(eventId: Long, deviceId: String, favoriteType: FavoriteType, groups: Collection<Long>, locale: String, query: String, locations: Collection<Long>, speakerIds: Collection<Long>, mapper: (serverId_: Long, eventId_: Long, title: String, start_date: Date, end_date: Date, icon: String?, style: SessionStyle, isFavorite: Boolean) -> T) : Query<T>

  /**
   * Each row carries a sessionId, so one query returns the speakers of every session matching the
   * groups, event and locale, and callers can group them by that id.
   */
  public fun scheduleSpeaker(groups: Collection<Long>, eventId: Long, locale: String): Query<ScheduleSpeakerRow>

  /**
   * Besides the groups, event and locale, it takes one tag id, excludedTagId, that is bound into
   * the query.
   */
  public fun scheduleTag(groups: Collection<Long>, eventId: Long, locale: String, excludedTagId: Long): Query<ScheduleTagRow>

  public fun scheduleLocation(groups: Collection<Long>, eventId: Long, locale: String): Query<ScheduleLocationRow>

  /**
   * Returns a single Long for the same groups, eventId and locale arguments that scheduleLocation
   * takes.
   */
  public fun scheduleLocationCount(groups: Collection<Long>, eventId: Long, locale: String): Query<Long>

  /**
   * AdvertisementQueriesImpl.insert and deleteAll notify the live queries of this method and of
   * the two that follow, so observers re-read after advertisements change; the color and link
   * fields reach the mapper as nullable values.
   */
  public fun <T: Any> scheduleAdvertisement(groups: Collection<Long>, eventId: Long, locale: String, mapper: (serverId: Long, eventId: Long, title: String, startDate: Date, endDate: Date, image: String?, shouldShowTitle: Boolean, titleColor: Color?, logo: String?, site: String?, startColor: Color?, endColor: Color?, onTapAction: AdvertisementOnTapAction, backgroundStyle: AdvertisementBackgroundStyle) -> T) : Query<T>

  public fun <T: Any> scheduleAdvertisementForLocation(groups: Collection<Long>, eventId: Long, locationId: Long, locale: String, mapper: (serverId: Long, eventId: Long, title: String, startDate: Date, endDate: Date, image: String?, shouldShowTitle: Boolean, titleColor: Color?, logo: String?, site: String?, startColor: Color?, endColor: Color?, onTapAction: AdvertisementOnTapAction, backgroundStyle: AdvertisementBackgroundStyle) -> T) : Query<T>

  public fun <T: Any> scheduleAdvertisementForQuery(groups: Collection<Long>, eventId: Long, locale: String, query: String, locations: Collection<Long>, mapper: (serverId: Long, eventId: Long, title: String, startDate: Date, endDate: Date, image: String?, shouldShowTitle: Boolean, titleColor: Color?, logo: String?, site: String?, startColor: Color?, endColor: Color?, onTapAction: AdvertisementOnTapAction, backgroundStyle: AdvertisementBackgroundStyle) -> T) : Query<T>
}
