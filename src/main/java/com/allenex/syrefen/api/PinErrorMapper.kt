/*
 * Rewrites a failed pin sign-in. An unauthorized error becomes an UnauthorizedException reading
 * "Invalid pin code" that keeps the original as its cause. Any other error is passed on unchanged.
 */
package com.allenex.syrefen.api

import com.allenex.syrefen.api.exception.UnauthorizedException
import com.allenex.syrefen.api.exception.isUnauthorized
import com.allenex.syrefen.api.mobile.entities.AuthResponse
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

object PinErrorMapper : Function<Throwable, SingleSource<out AuthResponse>> {

    override fun apply(error: Throwable): SingleSource<out AuthResponse> = when {
        error.isUnauthorized -> Single.error(UnauthorizedException("Invalid pin code", error))
        else -> Single.error(error)
    }
}
