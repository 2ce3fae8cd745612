/*
 * Converts API advertisements into database rows: one main row per advertisement, plus ordered
 * location links and group links. Each collection function runs its per-item function and drops
 * the items that yield null. The main row needs an id, image, start and end date. The relation
 * functions need only the id, so an advertisement may get relation rows but no main row.
 */
package com.allenex.syrefen.dbmapping

import com.allenex.syrefen.Color
import com.allenex.syrefen.api.content.entities.Advertisement
import com.allenex.syrefen.db.sqldelight.Advertisement2
import com.allenex.syrefen.db.sqldelight.AdvertisementBackgroundStyle
import com.allenex.syrefen.db.sqldelight.AdvertisementGroupRelation
import com.allenex.syrefen.db.sqldelight.AdvertisementLocationRelation
import com.allenex.syrefen.db.sqldelight.AdvertisementOnTapAction
import com.allenex.syrefen.db.sqldelight.EntityKeys

fun Collection<Advertisement>.asDbEntities(eventId: Long, locale: String): List<Advertisement2> {
    return mapNotNull { it.toDbEntity(eventId, locale) }
}

/**
 * The `?: return null` inside the argument list leaves the whole function early, so a missing id,
 * imageUrl, startDate or endDate gives null and no row. A missing title is stored as empty text
 * with shouldShowTitle false. actionType and backgroundStyle are used as enum ordinals. Null or
 * out-of-range values fall back to DO_NOTHING and GRADIENT. For example, actionType 99 gives
 * DO_NOTHING. backgroundColor is stored as startColor and textColor as endColor.
 */
fun Advertisement.toDbEntity(eventId: Long, locale: String): Advertisement2? {
    return Advertisement2.Impl(
        id = EntityKeys.compositeKey(
            id = this.id ?: return null,
            eventId = eventId,
            locale = locale
        ),
        serverId = this.id ?: return null,
        eventId = eventId,
        contentLocale = locale,
        image = this.imageUrl ?: return null,
        startDate = this.startDate ?: return null,
        endDate = this.endDate ?: return null,
        title = this.title.orEmpty(),
        thumbnail = this.backgroundUrl,
        shouldShowTitle = this.title != null,
        titleColor = this.color?.let { Color(it.toInt()) },
        logo = this.logo,
        onTapAction = AdvertisementOnTapAction.values().getOrElse(
            this.actionType ?: AdvertisementOnTapAction.DO_NOTHING.ordinal) { AdvertisementOnTapAction.DO_NOTHING },
        site = this.actionValue,
        backgroundStyle = AdvertisementBackgroundStyle.values().getOrElse(
            this.backgroundStyle ?: AdvertisementBackgroundStyle.GRADIENT.ordinal) { AdvertisementBackgroundStyle.GRADIENT },
        startColor = this.backgroundColor?.let { Color(it.toInt()) },
        endColor = this.textColor?.let { Color(it.toInt()) }
    )

}

/**
 * flatten joins the per-advertisement lists into one list, keeping the input order.
 */
fun Collection<Advertisement>.toLocationRelationsDbEntities(eventId: Long): List<AdvertisementLocationRelation> {
    return mapNotNull { it.toLocationRelationDbEntities(eventId) }.flatten()
}

/**
 * locationOrder is the list index, so the server's order is kept. For example, locationIds [7, 3]
 * give 7 order 0 and 3 order 1. Empty locationIds give an empty list, not null.
 */
fun Advertisement.toLocationRelationDbEntities(eventId: Long): List<AdvertisementLocationRelation>? {
    val adId = this.id ?: return null
    return this.locationIds.mapIndexed { index, locationId ->
        AdvertisementLocationRelation.Impl(
            eventId = eventId,
            advertisementId = adId,
            locationId = locationId,
            locationOrder = index.toLong()
        )
    }
}

fun Collection<Advertisement>.toGroupRelationsDbEntities(eventId: Long): List<AdvertisementGroupRelation> {
    return mapNotNull { it.toGroupRelationDbEntities(eventId) }.flatten()
}

/**
 * Each group id gives one row. For example, groupIds [4, 9] give two rows.
 */
fun Advertisement.toGroupRelationDbEntities(eventId: Long): List<AdvertisementGroupRelation>? {
    val adId = this.id ?: return null
    return this.groupIds.map { groupId ->
        AdvertisementGroupRelation.Impl(
            eventId = eventId,
            advertisementId = adId,
            groupId = groupId
        )
    }.ifEmpty {
        // An advertisement without groups still gets one relation, with group 0
        listOf(AdvertisementGroupRelation.Impl(
            eventId = eventId,
            advertisementId = adId,
            groupId = 0L
        ))
    }
}
