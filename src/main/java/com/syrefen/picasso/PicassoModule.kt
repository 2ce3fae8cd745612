package com.syrefen.picasso

import android.content.res.AssetManager
import com.syrefen.cache.defaultCacheSize
import com.squareup.picasso.Picasso
import com.squareup.picasso.j_2
import com.squareup.picasso.q
import com.squareup.picasso.x
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module

val koinModulePicasso = module {
    // Also bound to j_2, so Picasso and DefaultImageDownloader share one instance and one HTTP
    // cache.
    single {
        OkHttpDownloader(okhttp = get(named("picasso-okhttp")))
    } bind j_2::class

    // Reads the same assets.images.path property as DefaultImageDownloader, so both look up
    // bundled images in one folder.
    single {
        AssetRequestHandler(
            assets = get<AssetManager>(),
            assetsPath = getProperty("assets.images.path")
        )
    } bind x::class

    // The same instance serves as ClearableCache and as d, so clearing it affects what Picasso
    // uses.
    single<ClearableCache> { BitmapCache(q(androidContext())) } bind com.squareup.picasso.d::class

    single<Picasso> {
        val context = androidContext()

        val builder = Picasso.b(context)
        builder.a(get<j_2>())
        builder.a(get<x>())
        builder.a(get<com.squareup.picasso.d>())
        builder.a()
    }

    single<ImageDownloader> {
        DefaultImageDownloader(
            downloader = get<OkHttpDownloader>(),
            assetsPath = getProperty<String>("assets.images.path"),
            assets = get<AssetManager>()
        )
    }

    // This qualifier must match the name the OkHttpDownloader definition asks for.
    single<OkHttpClient>(qualifier = named("picasso-okhttp")) {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .cache(get<Cache>(named("picasso-cache")))
            .build()
    }

    // The directory is created before the Cache is built on it.
    single<Cache>(qualifier = named("picasso-cache")) {
        val context = androidContext()

        val path = File(context.cacheDir, "picasso-cache")
        if (!path.exists()) {
            path.mkdirs()
        }
        Cache(path, path.defaultCacheSize())
    }
}
