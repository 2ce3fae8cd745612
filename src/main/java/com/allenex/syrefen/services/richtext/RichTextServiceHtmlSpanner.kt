/*
 * Renders HTML into Android spannable text with HtmlSpanner, after wrapping the input in a
 * generated stylesheet, a UTF-8 meta tag and a body element when those are absent. Both public
 * entry points turn null or empty input into an empty result and otherwise share buildHtml. Anchor
 * tags get a custom handler whose spans open their URL through the context's openUrl extension
 * when clicked, and these spans can be written to and read back from a Parcel.
 */
package com.allenex.syrefen.services.richtext

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.URLSpan
import android.view.View
import com.syrefen.extensions.openUrl
import io.reactivex.Single
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.nightwhistler.htmlspanner.HtmlSpanner
import net.nightwhistler.htmlspanner.SpanStack
import net.nightwhistler.htmlspanner.TagNodeHandler
import org.htmlcleaner.TagNode

class RichTextServiceHtmlSpanner(context: Context) : RichTextService {

    private val htmlSpanner = HtmlSpanner(context)

    init {
        // Routes <a> tags to AnchorTagHandler so that links become ClickableUrlSpan instances.
        htmlSpanner.registerHandler("a", AnchorTagHandler())
    }

    private fun buildHtml(value: String, style: RichTextService.Style): String {
        // The lowercased copy is used only for detection, so <BODY> also matches; the original
        // value is what gets returned or wrapped.
        val lcValue = value.lowercase(Locale.US)

        // Both tags must be present; a lone <body>, or a tag with attributes such as <body
        // class="x">, counts as missing.
        val hasBody = lcValue.contains("<body>") && lcValue.contains("</body>")
        val hasMeta = lcValue.contains("meta charset")

        // Input that has both tags is returned untouched and gets no stylesheet; otherwise
        // "<p>Hi</p>" becomes stylesheet + meta + "<body><p>Hi</p></body>".
        if (hasMeta && hasBody) {
            return value
        }

        return buildString {
            append(buildStyleSheet(style))
            append(if (!hasMeta) "<meta charset=\"UTF-8\">" else "")
            append(if (!hasBody) "<body>$value</body>" else value)
        }
    }

    /**
     * Sizes are emitted as px: a textSizeNormal of 14 gives every element font-size: 14px, which
     * the textlarge and textsmall classes override.
     */
    private fun buildStyleSheet(style: RichTextService.Style) =
            """
      |<style>
      |  * { margin: 0px; font-size: ${style.textSizeNormal}px; }
      |  ol, ul { margin-left: ${style.listContentInset}px; }
      |  .textlarge, .textlarge * { font-size: ${style.textSizeLarge}px; }
      |  .textsmall, .textsmall * { font-size: ${style.textSizeSmall}px; }
      |  .textheader, .textheader * { font-weight: bold; }
      |</style>
      """.trimMargin()


    override suspend fun createSpannable(html: String?, style: RichTextService.Style) =
            withContext(Dispatchers.Default) {
                when {
                    // Null and empty input both give an empty SpannableString without calling
                    // HtmlSpanner.
                    html.isNullOrEmpty() -> SpannableString.valueOf("")
                    else -> htmlSpanner.fromHtml(buildHtml(html, style))
                }
            }

    override fun fromHtml(html: String?, style: RichTextService.Style): Single<CharSequence> =
            when {
                // Unlike createSpannable, nothing here switches threads, so parsing runs on
                // whatever scheduler the subscriber uses; empty input yields a plain String.
                html.isNullOrEmpty() -> Single.just("")
                else -> Single.just(html)
                        .map { buildHtml(it, style) }
                        .map { htmlSpanner.fromHtml(it) }
            }

    private class AnchorTagHandler : TagNodeHandler() {
        override fun handleTagNode(node: TagNode, builder: SpannableStringBuilder, start: Int, end: Int, spanStack: SpanStack) {
            // An anchor without href gets no span, so its text stays plain.
            val url: String = node.getAttributeByName("href") ?: return
            val urlSpan = ClickableUrlSpan(url)
            spanStack.pushSpan(urlSpan, start, end)
        }
    }

    private class ClickableUrlSpan(url: String) : URLSpan(url) {

        override fun onClick(view: View) {
            // Opens the link through the openUrl extension on the clicked view's context instead
            // of URLSpan's own click handling.
            view.context.openUrl(url)
        }

        // Only the url is written; CREATOR reads it back the same way.
        override fun writeToParcel(parcel: Parcel, flag: Int) = parcel.run {
            writeString(url)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ClickableUrlSpan> = object : Parcelable.Creator<ClickableUrlSpan> {
                override fun createFromParcel(source: Parcel) =
                        ClickableUrlSpan(source.readString())

                override fun newArray(size: Int) =
                        arrayOfNulls<ClickableUrlSpan>(size)
            }
        }
    }
}
