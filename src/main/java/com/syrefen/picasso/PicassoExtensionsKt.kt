/*
 * Adds two Picasso request helpers: one that tags a request with a no-op transformation, and one
 * that suspends a coroutine until fetching finishes.
 */
package com.syrefen.picasso

import com.squareup.picasso.Callback
import com.squareup.picasso.RequestCreator
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

fun RequestCreator.required(): RequestCreator = transform(RequiredTransformation)

/**
 * Resumes with Unit on success; a load error is thrown from the await call.
 */
suspend fun RequestCreator.await() = suspendCoroutine<Unit> { cont ->
	fetch(object : Callback {
		override fun onError(exception: Exception) = cont.resumeWithException(exception)
		override fun onSuccess() = cont.resume(Unit)
	})
}
