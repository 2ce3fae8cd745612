package com.allenex.syrefen.ui.common.adapter.space

import androidx.annotation.DimenRes
import com.minyushov.adapter.AdapterItem

/**
 * An empty gap of a list, [height] tall.
 */
data class SpaceItem(@DimenRes val height: Int) : AdapterItem
