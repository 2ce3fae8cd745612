/*
 * Base Single for update reads; each subclass emits its own Data type, and operations are compared
 * by concrete class and request.
 */
package com.allenex.syrefen.services.update.reader

import com.allenex.syrefen.services.update.UpdateRequest
import io.reactivex.Single

/**
 * A read operation for a particular update request.
 */
abstract class ReadOperation<T : ReadOperation.Data>(private val request: UpdateRequest) : Single<T>() {

    interface Data
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A different subclass with the same request is never equal, because the class check runs
        // before the requests are compared.
        if (javaClass != other?.javaClass) return false

        other as ReadOperation<*>

        if (request != other.request) return false

        return true
    }

    override fun hashCode(): Int {
        return request.hashCode()
    }

}
