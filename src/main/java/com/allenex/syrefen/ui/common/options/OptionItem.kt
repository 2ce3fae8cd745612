package com.allenex.syrefen.ui.common.options

/**
 * One entry of an options menu; each screen names its own entries (an enum of its options).
 */
interface OptionItem
