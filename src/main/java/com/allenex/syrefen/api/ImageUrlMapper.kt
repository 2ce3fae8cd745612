/*
 * Pulls the URL string out of an Image, as the last step of the avatar upload chain.
 */
package com.allenex.syrefen.api

import com.allenex.syrefen.api.mobile.entities.Image
import io.reactivex.functions.Function

object ImageUrlMapper : Function<Image, String> {
    
    override fun apply(image: Image): String {
        return image.imageUrl
    }
}
