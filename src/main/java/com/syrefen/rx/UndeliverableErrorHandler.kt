/*
 * An RxJava error consumer that unwraps UndeliverableException and acts on the exception type.
 * IOException and InterruptedException are dropped silently. VM and linkage errors,
 * NullPointerException, IllegalArgumentException and IllegalStateException are logged and passed
 * to the current thread's uncaught-exception handler. Anything else is only logged.
 */
package com.syrefen.rx

import io.reactivex.exceptions.UndeliverableException
import io.reactivex.functions.Consumer

import java.io.IOException

import com.allenex.syrefen.logging.Logger

class UndeliverableErrorHandler : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        // If the cause is null, no type check matches and the else branch only logs.
        val ex = if (throwable is UndeliverableException) throwable.cause else throwable

        when (ex) {
            // fatal exceptions
            is VirtualMachineError,
            is ThreadDeath,
            is LinkageError -> {
                Logger.error("RxJava", "Undeliverable exception received", ex)
                // Handing the error to the thread's handler escalates it beyond logging.
                Thread.currentThread().uncaughtExceptionHandler
                    ?.uncaughtException(Thread.currentThread(), ex)
            }

            // ignored exceptions
            is IOException,
            is InterruptedException -> Unit

            is NullPointerException,
            is IllegalArgumentException -> {
                Logger.error("RxJava", "Undeliverable exception received", ex)
                Thread.currentThread().uncaughtExceptionHandler
                    ?.uncaughtException(Thread.currentThread(), ex)
            }

            is IllegalStateException -> {
                Logger.error("RxJava", "Undeliverable exception received", ex)
                Thread.currentThread().uncaughtExceptionHandler
                    ?.uncaughtException(Thread.currentThread(), ex)
            }

            else -> Logger.error("RxJava", "Undeliverable exception received", ex)
        }
    }

}
