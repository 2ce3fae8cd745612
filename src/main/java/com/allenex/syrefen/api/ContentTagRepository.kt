/*
 * Implements TagsApi by fetching the tags for a content path and unwrapping them into a list,
 * which is empty when the response holds none.
 */
package com.allenex.syrefen.api

import com.allenex.syrefen.api.content.entities.Tag
import com.allenex.syrefen.api.contentfiles.ContentFileApi
import io.reactivex.Single

class ContentTagRepository(private val contentApi: ContentFileApi) : TagsApi {

    override fun getTags(contentPath: String): Single<List<Tag>> =
        contentApi
            .fetchTags(contentPath)
            .map(TagsExtractor)
}
