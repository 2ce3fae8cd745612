/*
 * Builds Retrofit services on a client the caller supplies. Every service gets a call adapter
 * factory that wraps the RxJava 2 factory: the wrapped factory picks the adapter for the method's
 * return type, and the wrapper then replaces any error the resulting stream emits with
 * e.toApiError(). Bodies are read and written by a plain Gson converter.
 */
package com.allenex.syrefen.api.common

import com.allenex.syrefen.api.exception.toApiError
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.Type
import kotlin.reflect.KClass

/**
 * Builds the Retrofit services: Gson bodies, RxJava 2 return types (or suspend functions), and
 * HTTP and connection failures delivered as ApiException and NetworkException.
 */
object ServiceFactory {

    /**
     * Builds a new Retrofit instance on every call. Retrofit rejects a baseUrl that does not end
     * in a slash.
     */
    fun <T : Any> create(service: KClass<T>, baseUrl: String, client: OkHttpClient): T =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addCallAdapterFactory(ErrorMappingFactory(RxJava2CallAdapterFactory.create()))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(service.java)

    private class ErrorMappingFactory(private val rx: CallAdapter.Factory) : CallAdapter.Factory() {

        // Returns null for return types the RxJava factory rejects, so Retrofit can try its other
        // adapter factories, including its built-in ones, for those methods.
        override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
            @Suppress("UNCHECKED_CAST")
            val delegate = rx.get(returnType, annotations, retrofit) as CallAdapter<Any, Any>? ?: return null
            return object : CallAdapter<Any, Any> {
                /**
                 * Reports the delegate's body type, so Gson parses the same type it would without
                 * the wrapper.
                 */
                override fun responseType(): Type = delegate.responseType()

                /**
                 * Each reactive type needs its own onErrorResumeNext because they share no common
                 * supertype. Any other adapted value is returned unchanged, and its errors are not
                 * mapped.
                 */
                override fun adapt(call: Call<Any>): Any = when (val adapted = delegate.adapt(call)) {
                    is Single<*> -> adapted.onErrorResumeNext { e: Throwable -> Single.error(e.toApiError()) }
                    is Completable -> adapted.onErrorResumeNext { Completable.error(it.toApiError()) }
                    is Maybe<*> -> adapted.onErrorResumeNext { e: Throwable -> Maybe.error(e.toApiError()) }
                    is Observable<*> -> adapted.onErrorResumeNext { e: Throwable -> Observable.error(e.toApiError()) }
                    is Flowable<*> -> adapted.onErrorResumeNext { e: Throwable -> Flowable.error(e.toApiError()) }
                    else -> adapted
                }
            }
        }
    }
}
