/*
 * Holds indoor map rows together with their map-to-pin link rows.
 */
package com.allenex.syrefen.dbmapping

import com.allenex.syrefen.db.sqldelight.IndoorMap2
import com.allenex.syrefen.db.sqldelight.IndoorMapToPin

data class IndoorMaps(val maps: List<IndoorMap2>,
                      val pins: List<IndoorMapToPin>)
