package com.allenex.syrefen.services.update.reader

import com.allenex.syrefen.services.update.UpdateRequest

/**
 * An update request together with the data read for it.
 */
class ReadParams(
    val request: UpdateRequest,
    val data: Iterable<ReadOperation.Data>
)
