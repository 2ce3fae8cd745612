package com.syrefen.picasso

import android.graphics.Bitmap
import com.squareup.picasso.Transformation

// Leaves the bitmap unchanged; only adds the "required" key to the request
internal object RequiredTransformation : Transformation {

	override fun transform(source: Bitmap) = source

	/**
	 * Picasso adds this to the cache key, so results are cached apart from plain requests.
	 */
	override fun key() = "required"
}
