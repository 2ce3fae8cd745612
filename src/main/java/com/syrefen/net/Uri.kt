package com.syrefen.net

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap

import java.util.Locale

/**
 * Gets a mime type of the resource.
 *
 * @param context Application context to determine mime type of the resource via Content Resolver.
 */
fun Uri.getMimeType(context: Context): String? =
    when (scheme) {
        // Content URIs ask the resolver, which may return null. Others use the extension,
        // lowercased so the lookup matches.
        ContentResolver.SCHEME_CONTENT -> context.contentResolver.getType(this)
        else -> MimeTypeMap.getFileExtensionFromUrl(this.toString()).lowercase(Locale.US)
            .let { extension ->
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            }
    }

fun Uri.withHttpScheme(): Uri =
    when (scheme) {
        // Only a missing or empty scheme becomes http. Any other scheme is returned unchanged.
        null, "" -> buildUpon().scheme("http").build()
        else -> this
    }
