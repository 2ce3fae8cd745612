/*
 * Feeds SQLDelight query results to the paging library by position. Each load builds a query from
 * the requested limit and offset, registers this source as its listener, and then runs it. When
 * that query reports a change, the source invalidates itself so that the paging library replaces
 * it. Only the query built by the latest load keeps the listener.
 */
package com.allenex.syrefen.attendees.data

import androidx.paging.PositionalDataSource
import com.allenex.syrefen.logging.Logger
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

class QueryDataSource<RowType : Any>(private val queryProvider: (limit: Long, offset: Long) -> Query<RowType>,
                                     private val countQuery: Query<Long>,
                                     private val transacter: Transacter) :
        PositionalDataSource<RowType>(), Query.Listener {

    /**
     * This is the query built by the latest load, and it is the only one whose changes invalidate
     * this source.
     */
    private var currentQuery: Query<out RowType>? = null

    override fun queryResultsChanged() {
        // Detaching here means a query's change triggers invalidate just once, and invalidated
        // loads then skip their callbacks.
        currentQuery?.removeListener(this)
        invalidate()
    }

    override fun loadRange(params: LoadRangeParams, callback: LoadRangeCallback<RowType>) {
        Logger.log("Paging", "loadRange pos=${params.startPosition}, size=${params.loadSize}")

        currentQuery?.removeListener(this)

        // For example, startPosition 40 and loadSize 20 call queryProvider(20, 40), so the query
        // uses limit 20 and offset 40.
        queryProvider(params.loadSize.toLong(), params.startPosition.toLong())
                .also { it.addListener(this) }
                .also { currentQuery = it }
                .also {
                    if (!isInvalid) {
                        callback.onResult(it.executeAsList())
                    }
                }
    }

    override fun loadInitial(params: LoadInitialParams, callback: LoadInitialCallback<RowType>) {
        Logger.log("Paging", "loadInitial pos=${params.requestedStartPosition}, size=${params.requestedLoadSize}")

        currentQuery?.removeListener(this)

        queryProvider(params.requestedLoadSize.toLong(), params.requestedStartPosition.toLong())
                .also { it.addListener(this) }
                .also { currentQuery = it }
                .also {
                    if (!isInvalid) {
                        // Page rows and total count are read in one transaction so they stay consistent.
                        transacter.transaction {
                            // The total row count tells the paging library how large the whole
                            // list is, and the page rows are placed from requestedStartPosition
                            // onward.
                            callback.onResult(it.executeAsList(),
                                    params.requestedStartPosition,
                                    countQuery.executeAsOne().toInt())
                        }
                    }
                }
    }

}
