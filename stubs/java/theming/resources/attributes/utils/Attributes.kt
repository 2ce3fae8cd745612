// Stand-in for the theming.resources attribute helpers (not published): reads a reference attribute of the context's theme.
package theming.resources.attributes.utils

import android.content.Context
import android.util.TypedValue

/**
 * The resource id the theme gives [attr]; 0 when the theme does not set it.
 */
fun Context.getResourceId(attr: Int): Int {
    val value = TypedValue()
    return if (theme.resolveAttribute(attr, value, true)) value.resourceId else 0
}
