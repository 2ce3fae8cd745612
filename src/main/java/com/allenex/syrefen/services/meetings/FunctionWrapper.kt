/*
 * Adapts a Kotlin lambda into an RxJava Function so RxJava operators accept it.
 */
package com.allenex.syrefen.services.meetings

import io.reactivex.functions.Function

internal class FunctionWrapper<T : Any, R : Any>(private val function: (T) -> R) : Function<T, R> {
    override fun apply(t: T): R = function(t)
}
