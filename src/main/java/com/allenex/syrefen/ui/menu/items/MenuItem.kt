package com.allenex.syrefen.ui.menu.items

import com.minyushov.adapter.AdapterItem

/**
 * A menu entry the user can select: an event component or one of the application's own entries.
 */
abstract class MenuItem : AdapterItem
