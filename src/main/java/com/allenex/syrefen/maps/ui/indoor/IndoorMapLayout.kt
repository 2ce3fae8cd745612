/*
 * Displays an indoor map screen that inflates an actions bar into a stub and offers a popup menu
 * for choosing between indoor maps. The presenter drives it through the IndoorMapView methods,
 * pushing the map name, selector visibility and the list of selectable maps. A menu click is
 * matched back to its map and handed to IndoorMapPresenter.selectMap. setPresenter must run before
 * a menu item is picked, because the presenter field is lateinit.
 */
package com.allenex.syrefen.maps.ui.indoor

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.Menu
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.allenex.syrefen.maps.R
import com.allenex.syrefen.maps.data.IndoorItem
import com.allenex.syrefen.maps.ui.common.MapLayoutBase
import com.allenex.syrefen.ui.screen.ScreenNamed
import com.allenex.syrefen.ui.screen.ViewLifecycleListener
import java.util.Objects

internal class IndoorMapLayout : MapLayoutBase,
    IndoorMapView,
    ViewLifecycleListener,
    ScreenNamed {
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
            super(context, attrs, defStyleAttr)

    override val screenName: String = "Maps: Indoor"
    private lateinit var indoorMapPresenter: IndoorMapPresenter
    private val actionsView: View
    private val mapsMenu: PopupMenu

    init {
        (findViewById<View>(R.id.mapActions) as ViewStub).setLayoutResource(R.layout.v_map_indoor_actions)
        this.actionsView = (findViewById<View>(R.id.mapActions) as ViewStub).inflate()
        this.mapsMenu =
            PopupMenu(context, findViewById(R.id.indoorMapSelector), Gravity.TOP)
        findViewById<View>(R.id.indoorMapSelector).setOnClickListener {
            mapsMenu.show()
        }
        setUpMap()
        setUpMapControls()
        // The actions start hidden until showMapActions is called.
        hideMapActions()
    }

    override fun hideMapActions() {
        this.actionsView.visibility = View.GONE
    }

    override fun showMapActions() {
        this.actionsView.visibility = View.VISIBLE
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Closes a selector popup that is still open when the layout leaves the window.
        mapsMenu.dismiss()
    }

    override fun setMapName(name: String) {
        findViewById<TextView>(R.id.indoorMapName).text = name
    }

    override fun setMapSelectorVisible(visible: Boolean) {
        findViewById<FloatingActionButton>(R.id.indoorMapSelector).visibility =
                if (visible)
                    View.VISIBLE
                else
                    View.GONE
    }

    override fun setMaps(maps: List<IndoorItem>) {
        // Clearing first makes each call replace the menu rather than append to it, and the click
        // listener below is also replaced so it matches the new list.
        mapsMenu.menu.clear()
        // Menu item ids are derived from the map ids
        maps.forEach {
            // Objects.hash of a single value is 31 plus that value's hashCode, so an id hashing to
            // 5 gives item id 36. Maps whose ids hash the same share one item id.
            mapsMenu.menu.add(
                Menu.NONE,
                Objects.hash(it.id),
                Menu.NONE,
                it.name
            )
        }
        mapsMenu.setOnMenuItemClickListener {
            for (item in maps) {
                // Ids are recomputed in the same way, so when two maps share an id the earlier one
                // in the list is selected.
                if (it.itemId == Objects.hash(item.id)) {
                    indoorMapPresenter.selectMap(item)
                    return@setOnMenuItemClickListener true
                }
            }
            // Returning false reports the click as unhandled when no map matches.
            false
        }
    }

    fun setPresenter(presenter: IndoorMapPresenter) {
        super.setPresenter(presenter)
        this.indoorMapPresenter = presenter
        // The map image starts loading while the map gets ready.
        presenter.loadMapDetails()
    }
}
