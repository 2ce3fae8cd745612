/*
 * Gives the Android paging library a new positional data source each time one is requested. Every
 * created source shares this factory's query provider, count query and transacter, because a
 * paging data source cannot be reused after it is invalidated.
 */
package com.allenex.syrefen.attendees.data

import androidx.paging.DataSource
import androidx.paging.PositionalDataSource

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

internal class QueryDataSourceFactory<RowType : Any>(
    private val queryProvider: (Long, Long) -> Query<RowType>,
    private val countQuery: Query<Long>,
    private val transacter: Transacter
) : DataSource.Factory<Int, RowType>() {

    override fun create(): PositionalDataSource<RowType> = QueryDataSource(queryProvider, countQuery, transacter)
}
