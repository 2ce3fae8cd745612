package com.allenex.syrefen.services.update.assets

import io.reactivex.Completable

/**
 * Images of one kind of content to fetch during an update. A REQUIRED one must load for the update
 * to succeed; an OPTIONAL one is fetched on the side.
 */
class ReadAssetsOperation(
    val type: Type,
    operation: Completable
) {
    val completable: Completable = operation

    enum class Type { REQUIRED, OPTIONAL }
}
