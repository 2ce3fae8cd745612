package com.allenex.syrefen.profile.ui

import com.syrefen.rx.UndeliverableErrorHandler
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers

/** Runs the presenters' io and main-thread work in place; stray errors go to the app's handler. */
fun useTrampolineSchedulers() {
    RxJavaPlugins.setErrorHandler(UndeliverableErrorHandler())
    RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
}

fun resetSchedulers() {
    RxJavaPlugins.reset()
    RxAndroidPlugins.reset()
}

/** An implementation of [type] that answers the named methods and fails on any other. */
inline fun <reified T> answering(vararg answers: Pair<String, (Array<Any?>?) -> Any?>): T {
    val map = answers.toMap()
    return java.lang.reflect.Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
        (map[method.name] ?: throw UnsupportedOperationException(method.name)).invoke(args)
    } as T
}
