/*
 * Checks the ticker flow in both its modes, its rejection of a negative delay, and the saturating
 * millisToNanos conversion.
 */
package com.syrefen

import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TickerTest {

    @Test
    fun fixedPeriodTicksKeepThePeriod() = runBlocking {
        val start = System.nanoTime()
        // Three ticks with 20 ms between them span two gaps, so at least 40 ms pass from start to
        // the third tick.
        val ticks = ticker(20, 10, TickerMode.FIXED_PERIOD).take(3).toList()
        assertEquals(3, ticks.size)
        assertTrue((System.nanoTime() - start).nanosToMillis() >= 40)
    }

    @Test
    fun fixedDelayTicks() = runBlocking {
        assertEquals(listOf(Unit, Unit), ticker(5, 0, TickerMode.FIXED_DELAY).take(2).toList())
    }

    @Test(expected = IllegalArgumentException::class)
    fun negativeDelayIsRejected() {
        ticker(-1, 0, TickerMode.FIXED_DELAY)
    }

    @Test
    fun largeMillisSaturate() {
        // Long.MAX_VALUE milliseconds stays at Long.MAX_VALUE instead of overflowing when
        // converted, and a negative value becomes 0.
        assertEquals(Long.MAX_VALUE, Long.MAX_VALUE.millisToNanos())
        assertEquals(0L, (-5L).millisToNanos())
    }
}
