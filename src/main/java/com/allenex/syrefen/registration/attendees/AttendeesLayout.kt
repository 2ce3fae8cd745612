/*
 * Builds the attendee-list screen from a layout resource and sends taps on its toolbar items, its
 * two buttons and each attendee row to the presenter. The presenter comes in the constructor. The
 * toolbar presenter and the list items arrive later through separate calls, in the order the
 * default factory makes them.
 */
package com.allenex.syrefen.registration.attendees

import android.content.Context
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.allenex.syrefen.api.mobile.entities.ProfileSearchItem
import com.allenex.syrefen.registration.R
import com.allenex.syrefen.registration.common.AuthToolbarView
import com.allenex.syrefen.registration.common.ToolbarPresenter
import com.allenex.syrefen.ui.screen.ScreenNamed

internal class AttendeesLayout(context: Context, private val presenter: AttendeesPresenter)
    : LinearLayout(context), ScreenNamed {

    override val screenName = "Auth: Attendees"

    private val toolbar: AuthToolbarView

    init {
        orientation = VERTICAL
        fitsSystemWindows = true
        inflate(context, R.layout.auth_attendees_view, this)
        toolbar = findViewById(R.id.authAttendeesToolbar)
        toolbar.setSkipExitListener({ presenter.onSkipClicked() }, { presenter.onExitClicked() })
        findViewById<Button>(R.id.authAttendeesPinButton).setOnClickListener { presenter.onHavePinClicked() }
        findViewById<Button>(R.id.authAttendeesNotFoundButton).setOnClickListener { presenter.onNotFoundClicked() }
    }

    fun setToolbarPresenter(toolbarPresenter: ToolbarPresenter) = toolbar.setPresenter(toolbarPresenter)

    /**
     * One row an attendee: the name, and the company under it when known.
     */
    fun showItems(items: List<ProfileSearchItem>) {
        val list = findViewById<LinearLayout>(R.id.authAttendeesListView)
        // Clearing first means another showItems call replaces the rows instead of adding to them.
        list.removeAllViews()
        items.forEach { item ->
            val row = inflate(context, R.layout.auth_attendees_item, null) as TextView
            // Null parts drop out before joining. First name "Ann", last name null and company
            // "Corp" give "Ann\nCorp". With both names null, the empty joined name stays in the
            // list, so the text becomes "\nCorp".
            row.text = listOfNotNull(listOfNotNull(item.firstName, item.lastName).joinToString(" "), item.company)
                .joinToString("\n")
            row.setOnClickListener { presenter.onAttendeeClicked(item) }
            list.addView(row)
        }
    }
}
