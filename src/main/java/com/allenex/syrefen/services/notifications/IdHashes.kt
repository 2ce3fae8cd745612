/*
 * Combines ids into a string hash of their sum, so argument order doesn't matter and no arguments
 * give "0".
 */
package com.allenex.syrefen.services.notifications

fun computeHash(vararg args: Long): String {
    return args.sum().hashCode().toString()
}
