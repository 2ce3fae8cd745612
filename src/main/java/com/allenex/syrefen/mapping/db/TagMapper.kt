package com.allenex.syrefen.mapping.db

import com.allenex.syrefen.Color
import com.allenex.syrefen.api.content.entities.Tag
import com.allenex.syrefen.db.sqldelight.EntityKeys
import com.allenex.syrefen.db.sqldelight.Tag2
import com.allenex.syrefen.db.sqldelight.TagVisibility

/**
 * Tags.json to tag rows of one event and content locale. A tag without an id or name is dropped;
 * a tag marked "hidden" is kept but not shown in the schedule.
 */
object TagMapper {

    fun asDbEntities(tags: List<Tag>, eventId: Long, locale: String): List<Tag2> =
        tags.mapNotNull { tag ->
            val id = tag.id ?: return@mapNotNull null
            Tag2.TagModelImpl(
                id = EntityKeys.compositeKey(id, eventId, locale),
                eventId = eventId,
                serverId = id,
                locale = locale,
                name = tag.name ?: return@mapNotNull null,
                color = Color((tag.color ?: 0L).toInt()),
                visibility = if (tag.visibility == "hidden") TagVisibility.HIDDEN_IN_SCHEDULE else TagVisibility.VISIBLE_IN_SCHEDULE
            )
        }
}
