package com.allenex.syrefen.api.exception

import retrofit2.HttpException
import java.io.IOException

private const val HTTP_UNAUTHORIZED = 401
private const val HTTP_FORBIDDEN = 403
private const val HTTP_NOT_FOUND = 404

/**
 * Retrofit's HTTP failure becomes [ApiException] (with its error body), an I/O failure becomes
 * [NetworkException]; anything else is returned as it is.
 */
fun Throwable.toApiError(): Throwable = when (this) {
    is ApiException, is NetworkException -> this
    is HttpException -> ApiException(code(), message(), response()?.errorBody())
    is IOException -> NetworkException(this)
    else -> this
}

val Throwable.isNetworkError: Boolean
    get() = this is NetworkException || this is IOException

val Throwable.isUnauthorized: Boolean
    get() = this is UnauthorizedException || (this is ApiException && code == HTTP_UNAUTHORIZED)

fun Throwable.isUnauthorizedError(): Boolean = isUnauthorized

fun Throwable.isApiError(): Boolean = this is ApiException

fun Throwable.isNotFoundError(): Boolean = this is ApiException && code == HTTP_NOT_FOUND

fun Throwable.isAccessDenied(): Boolean = this is ApiException && code == HTTP_FORBIDDEN

/**
 * A failure that needs no message: no connection, or nothing found.
 */
fun Throwable.isIgnorable(): Boolean = isNetworkError || isNotFoundError()
