package com.allenex.syrefen.api.content.entities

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
    val color: Long? = null,
    val visibility: String? = null
)
