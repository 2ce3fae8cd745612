/*
 * Query interface with no queries of its own, only Transacter's transactions.
 */
package com.allenex.syrefen.db.sqldelight

import com.squareup.sqldelight.Transacter

public interface CoreQueries : Transacter
