/*
 * Checks two RxJava helpers. ClassCastTransformer turns each emitted list of sources into one list
 * of their values cast to a given class. UndeliverableErrorHandler ignores undeliverable I/O
 * errors and hands other causes to the current thread's uncaught-exception handler.
 */
package com.syrefen.rx

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.exceptions.UndeliverableException
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Test

class RxTest {

    @Test
    fun sourcesAreZippedAndCast() {
        val sources: List<ObservableSource<*>> = listOf(Observable.just("a"), Observable.just("b"))
        // Each emitted list gives one output list: two sources zip to ["a", "b"], and an empty
        // list gives an empty list rather than nothing.
        Observable.just(sources, emptyList()).compose(ClassCastTransformer(String::class.java))
            .test().assertValues(listOf("a", "b"), emptyList())
        // A source emitting an Int, cast to String, fails the stream with ClassCastException.
        Observable.just(listOf<ObservableSource<*>>(Observable.just(1))).compose(ClassCastTransformer(String::class.java))
            .test().assertError(ClassCastException::class.java)
    }

    @Test
    fun undeliverableBugsCrashAndIoErrorsAreIgnored() {
        val crashed = mutableListOf<Throwable>()
        val thread = Thread.currentThread()
        val previous = thread.uncaughtExceptionHandler
        // The handler is replaced only on the current thread to capture what
        // UndeliverableErrorHandler passes on. It is restored in finally, so later tests keep the
        // previous one.
        thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> crashed += e }
        try {
            val bug = IllegalStateException("bug")
            UndeliverableErrorHandler().accept(UndeliverableException(IOException()))
            UndeliverableErrorHandler().accept(UndeliverableException(bug))
            // The wrapped IOException is dropped. The bug reaches the handler as its own
            // IllegalStateException, not wrapped in the UndeliverableException.
            assertEquals(listOf<Throwable>(bug), crashed)
        } finally {
            thread.uncaughtExceptionHandler = previous
        }
    }
}
