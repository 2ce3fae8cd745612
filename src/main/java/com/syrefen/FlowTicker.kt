/*
 * Builds cold flows that emit Unit on a timer after an initial delay. Fixed-period mode tracks a
 * nanosecond deadline so ticks stay on a grid despite slow collectors; fixed-delay mode waits the
 * full delay after each emission returns.
 */
package com.syrefen

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

fun ticker(delayMillis: Long, initialDelayMillis: Long, mode: TickerMode): Flow<Unit> {
  require(delayMillis >= 0) { "Expected non-negative delay, but has $delayMillis ms" }
  require(initialDelayMillis >= 0) { "Expected non-negative initial delay, but has $initialDelayMillis ms" }

  return when (mode) {
    TickerMode.FIXED_PERIOD -> fixedPeriodTicker(delayMillis, initialDelayMillis)
    TickerMode.FIXED_DELAY -> fixedDelayTicker(delayMillis, initialDelayMillis)
  }
}

private fun fixedPeriodTicker(delayMillis: Long, initialDelayMillis: Long): Flow<Unit> =
  flow {
    var deadline = System.nanoTime() + initialDelayMillis.millisToNanos()
    delay(initialDelayMillis)

    val delayNanos = delayMillis.millisToNanos()

    deadline += delayNanos
    emit(Unit)
    while (true) {
      val now = System.nanoTime()

      var nextDelay = (deadline - now).coerceAtLeast(0)

      // Behind schedule: realign the deadline to the next period boundary
      if (nextDelay == 0L && delayNanos != 0L) {
        // Example: with a 100 ns period and 250 ns late, 250 % 100 = 50, so the next tick waits 50
        // ns to the next boundary and skipped ticks are not emitted.
        val missedTicks = delayNanos - (now - deadline) % delayNanos
        deadline = now + missedTicks
        nextDelay = missedTicks
      }

      // Truncating to milliseconds turns any wait under 1 ms into delay(0).
      delay(nextDelay.nanosToMillis())

      deadline += delayNanos
      emit(Unit)
    }
  }

private fun fixedDelayTicker(delayMillis: Long, initialDelayMillis: Long): Flow<Unit> =
  flow {
    delay(initialDelayMillis)
    emit(Unit)
    while (true) {
      delay(delayMillis)
      emit(Unit)
    }
  }

fun Long.nanosToMillis(): Long {
  return this / 1_000_000L
}

fun Long.millisToNanos(): Long {
  if (this <= 0) return 0
  // Inputs at or above this bound saturate to Long.MAX_VALUE instead of going through the
  // multiply.
  if (this >= 9_223_372_036_854L) return Long.MAX_VALUE

  return this * 1_000_000L
}
