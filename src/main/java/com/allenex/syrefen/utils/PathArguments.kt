package com.allenex.syrefen.utils

import android.os.Bundle

/**
 * The options a page passes with an app path, as the path's arguments: strings, booleans and
 * numbers are kept, other values are left out. No options give no arguments.
 */
fun toPathArguments(options: Map<String, Any?>?): Bundle? = options?.let {
    Bundle().apply {
        it.forEach { (key, value) ->
            when (value) {
                is String -> putString(key, value)
                is Boolean -> putBoolean(key, value)
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                is Double -> putDouble(key, value)
            }
        }
    }
}
