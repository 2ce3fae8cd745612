package com.allenex.syrefen

import android.content.ContentProvider
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.squareup.picasso.Picasso
import io.reactivex.Observable
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

/** An implementation of [T] whose every call goes to [answer] with the method's name and arguments. */
internal inline fun <reified T> fake(crossinline answer: (String, Array<Any?>) -> Any?): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args -> answer(method.name, args ?: emptyArray()) } as T

/** An implementation of [T] that answers the named methods with the given values and fails on any other. */
internal inline fun <reified T> fake(vararg answers: Pair<String, Any>): T =
    answers.toMap().let { map -> fake { name, _ -> map[name] ?: throw UnsupportedOperationException(name) } }

/** Polls [done] every 50 ms until it holds or [millis] pass, running the main looper's due tasks after each pause when [idle]. */
internal fun waitUntil(millis: Long = 10_000, idle: Boolean = true, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + millis
    while (!done() && System.currentTimeMillis() < deadline) { Thread.sleep(50); if (idle) shadowOf(Looper.getMainLooper()).idle() }
}

/** Runs the main looper's due tasks until [done], [tries] times [pause] ms apart; then fails with [failure] unless it is null. */
internal fun idleUntil(tries: Int, pause: Long, failure: String? = null, done: () -> Boolean) {
    repeat(tries) { shadowOf(Looper.getMainLooper()).idle(); if (done()) return; Thread.sleep(pause) }
    failure?.let { throw AssertionError(it) }
}

/** As [idleUntil], laying [this] out on a 1080x1920 screen before each check, 10 ms apart. */
internal fun View.layOutUntil(tries: Int, failure: String, check: () -> Boolean) = idleUntil(tries, 10, failure) {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
    check()
}

/** The last value so far that [check] accepts, idling the main looper up to 200 times 10 ms apart; an error is thrown on. */
internal fun <T> Observable<T>.awaitFirst(check: (T) -> Boolean = { true }): T {
    val observer = test()
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        observer.errors().firstOrNull()?.let { throw it }
        observer.values().lastOrNull()?.takeIf(check)?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("nothing emitted")
}

/** This view and every view under it, parents first. */
internal fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

/** The texts of the [id] views in the rows a list shows. */
internal fun ViewGroup.texts(id: Int) = (0 until childCount).map { getChildAt(it).findViewById<TextView>(id).text.toString() }

/** Sets Picasso's singleton to [picasso]: null as a new process finds it. */
internal fun setPicasso(picasso: Picasso?) = Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, picasso)

/**
 * A new process as the app's start finds it: earlier tests in this JVM leave Koin, Picasso's singleton and
 * ProcessLifecycleOwner's counts of started activities behind; the manifest's providers, which Android creates as
 * the process starts and Robolectric does not, are created (lifecycle-process's starts ProcessLifecycleOwner);
 * FileProvider's static cache of roots, which its creation fills with this test's directories, is left empty for
 * the files shared later (a later test's directories are others).
 */
internal fun newProcess() {
    stopKoin()
    setPicasso(null)
    val owner = ProcessLifecycleOwner.get()
    fun field(name: String) = ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }
    listOf("mStartedCounter", "mResumedCounter").forEach { field(it).setInt(owner, 0) }
    listOf("mPauseSent", "mStopSent").forEach { field(it).setBoolean(owner, true) }
    field("mRegistry").set(owner, LifecycleRegistry(owner))
    val app = RuntimeEnvironment.getApplication()
    app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
        @Suppress("UNCHECKED_CAST") Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>)
    }
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
}
