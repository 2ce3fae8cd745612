/*
 * Unwraps the tag list from a Tags response, giving an empty list when it is null.
 */
package com.allenex.syrefen.api

import com.allenex.syrefen.api.content.entities.Tag
import com.allenex.syrefen.api.content.entities.Tags
import io.reactivex.functions.Function

object TagsExtractor : Function<Tags, List<Tag>> {

    override fun apply(tags: Tags): List<Tag> = tags.tags.orEmpty()
}
