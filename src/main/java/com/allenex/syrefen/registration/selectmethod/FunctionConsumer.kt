/*
 * Adapts a Kotlin function to an RxJava Consumer, passing each value straight through.
 */
package com.allenex.syrefen.registration.selectmethod

import io.reactivex.functions.Consumer

internal class FunctionConsumer<T>(
    private val function: (T) -> Unit
) : Consumer<T> {

    override fun accept(t: T) = function.invoke(t)

}
