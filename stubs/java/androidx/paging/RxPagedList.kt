// Stand-in for androidx paging-rxjava2-ktx 2.1.2 (not served): DataSource.Factory.toObservable builds a PagedList and a new one after each invalidation.
@file:JvmName("RxPagedListKt")

package androidx.paging

import androidx.arch.core.executor.ArchTaskExecutor
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * Pages load on the arch IO executor and are delivered on the main thread, as in the library.
 */
fun <Key, Value> DataSource.Factory<Key, Value>.toObservable(config: PagedList.Config): Observable<PagedList<Value>> {
    val fetchExecutor = ArchTaskExecutor.getIOThreadExecutor()
    val notifyExecutor = ArchTaskExecutor.getMainThreadExecutor()
    return Observable.create<PagedList<Value>> { emitter ->
        var current: DataSource<Key, Value>? = null
        var last: PagedList<Value>? = null
        lateinit var onInvalidated: DataSource.InvalidatedCallback
        fun build(key: Key?) {
            current?.removeInvalidatedCallback(onInvalidated)
            val dataSource = create().also { current = it }
            dataSource.addInvalidatedCallback(onInvalidated)
            val list = PagedList.Builder(dataSource, config)
                .setFetchExecutor(fetchExecutor)
                .setNotifyExecutor(notifyExecutor)
                .setInitialKey(key)
                .build()
                .also { last = it }
            if (!emitter.isDisposed) emitter.onNext(list)
        }
        onInvalidated = DataSource.InvalidatedCallback {
            // The new list starts where the last one was read.
            @Suppress("UNCHECKED_CAST")
            fetchExecutor.execute { if (!emitter.isDisposed) build(last?.lastKey as Key?) }
        }
        emitter.setCancellable { current?.removeInvalidatedCallback(onInvalidated) }
        build(null)
    }.subscribeOn(Schedulers.from(fetchExecutor)).observeOn(Schedulers.from(notifyExecutor))
}
