package com.allenex.syrefen.db.sqldelight

import com.squareup.sqldelight.Transacter
import io.reactivex.Completable

/**
 * SQLite refuses statements with more than 999 bound values; the rest leaves room for the fixed
 * arguments (event, locale) that go with each chunk.
 */
private const val SQLITE_CHUNK_SIZE = 990

public fun <T> Collection<T>.chunkedForSqlite(): List<List<T>> = chunked(SQLITE_CHUNK_SIZE)

/**
 * Turns search tokens into one FTS4 MATCH expression for attendee_text_values_fts. Each indexed row
 * holds one field value (first name, last name, company…), so a row matches when any token starts
 * one of its words: ["ann", "lee"] gives "ann*" OR "lee*". Quotes inside a token are dropped.
 */
public fun Collection<String>.joinKeys(): String =
    map { it.replace("\"", "").trim() }
        .filter { it.isNotEmpty() }
        .joinToString(" OR ") { "\"$it*\"" }

/**
 * Runs the operations one after another inside one database transaction when subscribed; if one
 * fails, everything written before it is rolled back.
 */
public fun Transacter.transaction(operations: List<Completable>): Completable =
    Completable.fromAction {
      transaction {
        operations.forEach { it.blockingAwait() }
      }
    }
