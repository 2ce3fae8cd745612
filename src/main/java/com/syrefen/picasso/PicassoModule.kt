/*
 * A Koin module that assembles Picasso. An OkHttp client with a disk cache under the app cache
 * directory feeds OkHttpDownloader, AssetRequestHandler serves bundled copies, and BitmapCache
 * wraps Picasso's LruCache as the memory cache. DefaultImageDownloader receives the same
 * OkHttpDownloader and asset directory. Both asset users read the assets.images.path Koin
 * property, which must be set before either of them is resolved.
 */
package com.syrefen.picasso

import android.content.res.AssetManager
import com.syrefen.cache.getDefaultCacheSize
import com.squareup.picasso.Picasso
import com.squareup.picasso.Cache as PicassoCache
import com.squareup.picasso.Downloader
import com.squareup.picasso.LruCache
import com.squareup.picasso.RequestHandler
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module

val koinModulePicasso = module {
    // Also bound to Downloader, so Picasso and DefaultImageDownloader share one instance and one HTTP
    // cache.
    single {
        OkHttpDownloader(okhttp = get(named("picasso-okhttp")))
    } bind Downloader::class

    single {
        AssetRequestHandler(
            assets = get<AssetManager>(),
            assetsPath = getProperty("assets.images.path")
        )
    } bind RequestHandler::class

    // The same instance serves as ClearableCache and as Picasso's Cache, so clearing it affects what Picasso
    // uses.
    single<ClearableCache> { BitmapCache(LruCache(androidContext())) } bind PicassoCache::class

    single<Picasso> {
        val context = androidContext()

        val builder = Picasso.Builder(context)
        builder.downloader(get<Downloader>())
        builder.addRequestHandler(get<RequestHandler>())
        builder.memoryCache(get<PicassoCache>())
        builder.build()
    }

    single<ImageDownloader> {
        // The parameter named picasso receives the OkHttpDownloader single, resolved by its
        // concrete type, not the Picasso instance.
        DefaultImageDownloader(
            picasso = get<OkHttpDownloader>(),
            assetsPath = getProperty<String>("assets.images.path"),
            assets = get<AssetManager>()
        )
    }

    // Created on first use. The picasso-cache qualifier ties it to the Cache single below, so
    // requests from load and from createCall share one disk cache.
    single<OkHttpClient>(qualifier = named("picasso-okhttp")) {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .cache(get<Cache>(named("picasso-cache")))
            .build()
    }

    single<Cache>(qualifier = named("picasso-cache")) {
        val context = androidContext()

        val path = File(context.cacheDir, "picasso-cache")
        if (!path.exists()) {
            path.mkdirs()
        }
        Cache(path, path.getDefaultCacheSize())
    }
}
