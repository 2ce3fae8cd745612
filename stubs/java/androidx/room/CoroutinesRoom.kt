// Stand-in for androidx.room:room-ktx 2.2.5 (not on Maven Central): the CoroutinesRoom calls the committed DAOs make.
package androidx.room

import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import java.util.concurrent.Callable
import kotlin.coroutines.coroutineContext

class CoroutinesRoom private constructor() {

    companion object {

        @JvmStatic
        suspend fun <R> execute(db: RoomDatabase, inTransaction: Boolean, callable: Callable<R>): R {
            if (db.isOpen && db.inTransaction()) {
                return callable.call()
            }
            return withContext(db.executor(inTransaction).asCoroutineDispatcher()) { callable.call() }
        }

        /** Emits the query's result at first and again after every change to one of the tables. */
        @JvmStatic
        fun <R> createFlow(db: RoomDatabase, inTransaction: Boolean, tableNames: Array<String>, callable: Callable<R>): Flow<R> = flow {
            val signals = Channel<Unit>(Channel.CONFLATED)
            val observer = object : InvalidationTracker.Observer(tableNames) {
                override fun onInvalidated(tables: MutableSet<String>) {
                    signals.offer(Unit)
                }
            }
            signals.offer(Unit)
            val flowContext = coroutineContext
            withContext(db.executor(inTransaction).asCoroutineDispatcher()) {
                db.invalidationTracker.addObserver(observer)
                try {
                    for (signal in signals) {
                        val result = callable.call()
                        withContext(flowContext) { emit(result) }
                    }
                } finally {
                    db.invalidationTracker.removeObserver(observer)
                }
            }
        }

        /**
         * Picks only by inTransaction, unlike Room, which first takes the transaction dispatcher
         * of a withTransaction block the caller is in.
         */
        private fun RoomDatabase.executor(inTransaction: Boolean) = if (inTransaction) transactionExecutor else queryExecutor
    }
}
