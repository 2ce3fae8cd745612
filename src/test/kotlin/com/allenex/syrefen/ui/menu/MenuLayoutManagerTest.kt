/*
 * Checks that MenuLayoutManager picks its grid from the item count. Ten items select the large
 * span count and the grid width. Nine items select the small span count and the minimum column
 * width. All expected values are read from the app resources of the same application the manager
 * is built with.
 */
package com.allenex.syrefen.ui.menu

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.community.kvalter2017.R

@RunWith(RobolectricTestRunner::class)
class MenuLayoutManagerTest {

    @Test
    fun more_than_nine_items_take_the_large_grid_nine_or_fewer_the_small_one() {
        val resources = RuntimeEnvironment.getApplication().resources
        val manager = MenuLayoutManager(RuntimeEnvironment.getApplication())

        // Ten is the smallest count that takes the large grid; nine is the largest that takes the
        // small one.
        manager.applySpanCount(10)
        assertEquals(resources.getInteger(R.integer.menu_span_count_large), manager.spanCount)
        assertEquals(resources.getDimensionPixelSize(R.dimen.menu_grid_width), manager.width)

        manager.applySpanCount(9)
        assertEquals(resources.getInteger(R.integer.menu_span_count_small), manager.spanCount)
        assertEquals(resources.getDimensionPixelSize(R.dimen.menu_grid_min_width), manager.getColumnWidth())
    }
}
