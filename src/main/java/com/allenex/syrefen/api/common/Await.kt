package com.allenex.syrefen.api.common

import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Enqueues the call and suspends until it answers; [block] reads the response, which is closed
 * afterwards. Cancelling the coroutine cancels the call.
 */
suspend fun <T> Call.await(block: (Response) -> T): T = suspendCancellableCoroutine { continuation ->
    continuation.invokeOnCancellation { cancel() }
    enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            continuation.resumeWithException(e)
        }

        override fun onResponse(call: Call, response: Response) {
            val result = try {
                response.use(block)
            } catch (e: Throwable) {
                continuation.resumeWithException(e)
                return
            }
            continuation.resume(result)
        }
    })
}
