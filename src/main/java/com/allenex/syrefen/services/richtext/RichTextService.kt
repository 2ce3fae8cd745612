/*
 * Turns optional HTML into styled text, either as an RxJava Single or from a coroutine, using the
 * text sizes and list inset carried in Style.
 */
package com.allenex.syrefen.services.richtext

import android.text.Spannable
import io.reactivex.Single

interface RichTextService {

    data class Style(
        val textSizeSmall: Int,
        val textSizeNormal: Int,
        val textSizeLarge: Int,
        val listContentInset: Int
    )

    fun fromHtml(html: String?, style: Style): Single<CharSequence>

    suspend fun createSpannable(html: String?, style: Style): Spannable
}
