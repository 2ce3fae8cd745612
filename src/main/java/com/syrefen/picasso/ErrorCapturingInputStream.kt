/*
 * Wraps an InputStream so that failing reads return -1 and a failing skip returns 0 instead of
 * throwing, and the IOException is kept in lastError. A caller can let a consumer run to what
 * looks like the end of the stream, then check lastError to tell a real end from a failure.
 */
package com.syrefen.picasso

import java.io.IOException
import java.io.InputStream

/**
 * A [InputStream] decorator that stores the last error occurred during reading.
 */
class ErrorCapturingInputStream(
    private val stream: InputStream
) : InputStream() {

    /**
     * Stores the last error occurred during reading.
     */
    var lastError: IOException? = null
        private set

    override fun available(): Int {
        return stream.available()
    }

    override fun close() {
        stream.close()
    }

    override fun mark(readLimit: Int) {
        stream.mark(readLimit)
    }

    override fun markSupported(): Boolean {
        return stream.markSupported()
    }

    override fun read(): Int {
        return try {
            stream.read()
        } catch (error: IOException) {
            // Later successful reads never clear this, so lastError holds the most recent failure.
            lastError = error
            -1
        }
    }

    @Synchronized
    override fun reset() {
        // reset and close are not guarded, so their IOExceptions still reach the caller.
        stream.reset()
    }

    override fun skip(n: Long): Long {
        return try {
            stream.skip(n)
        } catch (error: IOException) {
            lastError = error
            0
        }
    }

    override fun read(buffer: ByteArray): Int {
        return try {
            stream.read(buffer)
        } catch (error: IOException) {
            lastError = error
            -1
        }
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        return try {
            stream.read(buffer, offset, length)
        } catch (error: IOException) {
            lastError = error
            -1
        }
    }
}
