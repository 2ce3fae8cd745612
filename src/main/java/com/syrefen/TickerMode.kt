package com.syrefen

/**
 * How [ticker] spaces its ticks: FIXED_PERIOD keeps to a schedule of period boundaries, FIXED_DELAY
 * waits the full delay after each tick.
 */
enum class TickerMode {
  FIXED_PERIOD,
  FIXED_DELAY
}
