/*
 * Checks that RichTextServiceHtmlSpanner turns HTML into Spanned text. Bold and link spans must
 * cover exactly their words, an anchor without href keeps just its text, and null input gives
 * empty text. One Style is shared by every call.
 */
package com.allenex.syrefen.services

import android.content.Context
import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StyleSpan
import android.text.style.URLSpan
import com.allenex.syrefen.services.richtext.RichTextService
import com.allenex.syrefen.services.richtext.RichTextServiceHtmlSpanner
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RichTextTest {

    private val service = RichTextServiceHtmlSpanner(RuntimeEnvironment.getApplication() as Context)
    private val style = RichTextService.Style(12, 14, 18, 16)

    @Test
    fun htmlBecomesStyledTextWithLinks() {
        val text = service.fromHtml("<p>Hello <b>world</b>, see <a href=\"https://example.org/agenda\">the agenda</a></p>", style)
            .blockingGet() as Spanned

        // The generated stylesheet is not part of the text.
        assertEquals("Hello world, see the agenda", text.toString())
        // The predicate ignores other StyleSpans, and single still fails unless exactly one is
        // bold.
        val bold = text.getSpans(0, text.length, StyleSpan::class.java).single { it.style == Typeface.BOLD }
        assertEquals("world", text.subSequence(text.getSpanStart(bold), text.getSpanEnd(bold)).toString())
        // The text contains one link, so exactly one URLSpan is expected.
        val link = text.getSpans(0, text.length, URLSpan::class.java).single()
        assertEquals("https://example.org/agenda", link.url)
        assertEquals("the agenda", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString())

        // An anchor without href is a plain target, and its text stays.
        assertEquals("Top of the page", service.fromHtml("<a name=\"top\">Top</a> of the page", style).blockingGet().toString())

        // createSpannable suspends, so runBlocking waits for its result. Null input yields empty
        // text.
        assertEquals("", runBlocking { service.createSpannable(null, style) }.toString())
    }
}
