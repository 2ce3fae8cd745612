package com.syrefen.rx

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

/**
 * Transformer to combine multiple observable sources into a single generic typed stream.
 *
 * @property cls Type of expected items in the list.
 */
class ClassCastTransformer<T>(private val cls: Class<T>) : ObservableTransformer<List<ObservableSource<*>>, List<T>> {

    /**
     * Transforms a stream of source lists to a stream of [List<T>]; an empty source list gives an empty list.
     *
     * @param upstream Stream of source lists.
     */
    override fun apply(upstream: Observable<List<ObservableSource<*>>>): ObservableSource<List<T>> =
        upstream.switchMap {
            // Zip over an empty source list completes without emitting, so an empty list is
            // emitted explicitly.
            if (it.isEmpty()) {
                Observable.just(kotlin.collections.emptyList<T>())
            }
            else {
                // Zip emits only once every source has an item. A failed cast ends the stream with
                // ClassCastException.
                Observable
                    .zip(it) { list ->
                        list.map { item ->
                            cls.cast(item)
                        }
                    }
            }
        }

}
