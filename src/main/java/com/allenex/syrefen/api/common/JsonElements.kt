package com.allenex.syrefen.api.common

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException

/**
 * The member, or null when it is missing or JSON null.
 */
fun JsonObject.findElement(name: String): JsonElement? = get(name)?.takeUnless { it.isJsonNull }

/**
 * The member; a missing or null one fails the parse.
 */
fun JsonObject.requireElement(name: String): JsonElement =
    findElement(name) ?: throw JsonParseException("Missing required element \"$name\"")
