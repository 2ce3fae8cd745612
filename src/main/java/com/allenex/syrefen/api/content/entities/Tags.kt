package com.allenex.syrefen.api.content.entities

import com.allenex.syrefen.api.common.entities.ColorAdapter
import com.google.gson.annotations.JsonAdapter

/**
 * An event's Tags.json.
 */
data class Tags(val tags: List<Tag>? = null)

/**
 * A session tag; [visibility] says where the app shows it.
 */
data class Tag(
    val id: Long? = null,
    val name: String? = null,
    @JsonAdapter(ColorAdapter::class)
    val color: Int? = null,
    val visibility: String? = null
)
