package com.allenex.syrefen.db.sqldelight

import com.squareup.sqldelight.ColumnAdapter
import java.util.EnumSet

public abstract class EnumSetAdapter<E: Enum<E>> : ColumnAdapter<EnumSet<E>, Long> {
    // Packs the set into a bit mask, one bit per enum ordinal.
    override fun encode(value: EnumSet<E>): Long {
      // An empty set encodes as 0.
      var mask = 0L
      value.forEach {
        // Ordinals 0 and 3 give mask 0b1001 = 9. Ordinals above 63 cannot fit in the Long.
        val bit = 1L shl it.ordinal
        mask = mask or bit
      }
      return mask
    }
}
