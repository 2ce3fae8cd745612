package com.allenex.syrefen.attendees.pager

/**
 * Where the attendees pager goes: back to the menu.
 */
interface Router : com.syrefen.pager.Router
