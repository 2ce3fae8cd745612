// Stand-in for the HtmlSpanner library (net.nightwhistler.htmlspanner, a fork taking a Context; not
// served): htmlcleaner parses the HTML, the common tags get Android spans, a registered handler
// takes over its tag. Stylesheets are not applied.
package net.nightwhistler.htmlspanner

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BulletSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.SubscriptSpan
import android.text.style.SuperscriptSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import org.htmlcleaner.ContentNode
import org.htmlcleaner.HtmlCleaner
import org.htmlcleaner.TagNode

/** The spans of one conversion, set on the text once it is built. */
class SpanStack {
    private val spans = mutableListOf<Triple<Any, Int, Int>>()

    fun pushSpan(span: Any, start: Int, end: Int) {
        if (end > start) spans += Triple(span, start, end)
    }

    internal fun applySpans(builder: SpannableStringBuilder) =
        spans.forEach { (span, start, end) -> builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
}

/** Handles one tag: called once the tag's content is in [builder], from [start] to [end]. */
abstract class TagNodeHandler {
    abstract fun handleTagNode(node: TagNode, builder: SpannableStringBuilder, start: Int, end: Int, spanStack: SpanStack)
}

class HtmlSpanner(private val context: Context) {

    private val handlers = mutableMapOf<String, TagNodeHandler>()

    fun registerHandler(tagName: String, handler: TagNodeHandler) {
        handlers[tagName] = handler
    }

    fun fromHtml(html: String): Spannable {
        val builder = SpannableStringBuilder()
        val spans = SpanStack()
        handleContent(HtmlCleaner().clean(html), builder, spans)
        spans.applySpans(builder)
        // Trailing line breaks of the last block are dropped.
        while (builder.isNotEmpty() && builder.last() == '\n') builder.delete(builder.length - 1, builder.length)
        return builder
    }

    private fun handleContent(node: TagNode, builder: SpannableStringBuilder, spans: SpanStack) {
        node.allChildren.forEach { child ->
            when (child) {
                is ContentNode -> appendText(builder, child.content.toString())
                is TagNode -> handleTag(child, builder, spans)
            }
        }
    }

    private fun handleTag(node: TagNode, builder: SpannableStringBuilder, spans: SpanStack) {
        val name = node.name.lowercase()
        if (name in SKIPPED) return
        if (name in BLOCKS) newLine(builder)
        if (name == "li") newLine(builder)

        val start = builder.length
        if (name == "br") builder.append('\n')
        handleContent(node, builder, spans)
        val end = builder.length

        val handler = handlers[name]
        if (handler != null) {
            handler.handleTagNode(node, builder, start, end, spans)
        } else {
            // Tags missing from this list, such as pre, code, img, font or center, get no span in
            // this stub, unlike HtmlSpanner, whose built-in handlers render them.
            when (name) {
                "b", "strong" -> spans.pushSpan(StyleSpan(Typeface.BOLD), start, end)
                "i", "em", "cite", "dfn" -> spans.pushSpan(StyleSpan(Typeface.ITALIC), start, end)
                "u" -> spans.pushSpan(UnderlineSpan(), start, end)
                "s", "strike", "del" -> spans.pushSpan(StrikethroughSpan(), start, end)
                "sup" -> spans.pushSpan(SuperscriptSpan(), start, end)
                "sub" -> spans.pushSpan(SubscriptSpan(), start, end)
                "li" -> spans.pushSpan(BulletSpan(), start, end)
                "a" -> node.getAttributeByName("href")?.let { spans.pushSpan(URLSpan(it), start, end) }
                "h1", "h2", "h3", "h4", "h5", "h6" -> {
                    spans.pushSpan(StyleSpan(Typeface.BOLD), start, end)
                    spans.pushSpan(RelativeSizeSpan(HEADER_SIZES[name[1] - '1']), start, end)
                }
            }
        }

        if (name in BLOCKS) newLine(builder)
    }

    // Runs of white space read as one space, as in a browser.
    private fun appendText(builder: SpannableStringBuilder, text: String) {
        val collapsed = text.replace(WHITE_SPACE, " ")
            .replace("&nbsp;", "\u00A0").replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
        val atLineStart = builder.isEmpty() || builder.last() == '\n' || builder.last() == ' '
        builder.append(if (atLineStart) collapsed.trimStart() else collapsed)
    }

    private fun newLine(builder: SpannableStringBuilder) {
        if (builder.isNotEmpty() && builder.last() != '\n') builder.append('\n')
    }

    companion object {
        private val WHITE_SPACE = Regex("\\s+")
        private val SKIPPED = setOf("style", "script", "head", "meta", "title")
        private val BLOCKS = setOf("p", "div", "ul", "ol", "h1", "h2", "h3", "h4", "h5", "h6", "blockquote", "table", "tr")
        private val HEADER_SIZES = floatArrayOf(1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1f)
    }
}
