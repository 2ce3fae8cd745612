/*
 * A scroll view that remembers which descendant had focus across an instance-state save and
 * restore, and gives focus back to it when focus next enters the container. onSaveInstanceState
 * follows the focused-child chain down to the leaf and stores that leaf's id in a Bundle next to
 * the superclass state. onRestoreInstanceState reads the id back into focusedFieldId. The next
 * onRequestFocusInDescendants call uses that id once and otherwise falls back to a FocusFinder
 * search. It refuses focus when the target lies outside the visible scroll range.
 */
package com.allenex.syrefen.profile.ui.edit

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.FocusFinder
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.core.os.bundleOf

class EditProfileFieldsView : ScrollView {

    /**
     * Written by onSaveInstanceState and onRestoreInstanceState; onRequestFocusInDescendants reads
     * it and resets it to null, so a remembered target is used at most once.
     */
    private var focusedFieldId: Int? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        var byIdFocusedView = focusedFieldId?.let {
            findViewById<View>(it)
        }
        // Cleared before any early return, so a stale id never steers a later focus request.
        focusedFieldId = null

        // FOCUS_FORWARD becomes FOCUS_DOWN and FOCUS_BACKWARD becomes FOCUS_UP; the mapped
        // direction is used both for the search and for the final requestFocus call.
        var moveFocusDirection = direction
        if (direction == View.FOCUS_FORWARD) {
            moveFocusDirection = View.FOCUS_DOWN
        } else if (direction == View.FOCUS_BACKWARD) {
            moveFocusDirection = View.FOCUS_UP
        }

        // With no remembered view, the search starts from the container itself when no rect is
        // given, or from the given rect otherwise; finding nothing refuses focus.
        if (byIdFocusedView == null) {
            val focusedView = if (previouslyFocusedRect == null)
                FocusFinder.getInstance()
                    .findNextFocus(this@EditProfileFieldsView, null, moveFocusDirection)
            else
                FocusFinder.getInstance()
                    .findNextFocusFromRect(this@EditProfileFieldsView, previouslyFocusedRect, moveFocusDirection)

            if (focusedView == null) {
                return false
            }

            byIdFocusedView = focusedView
        }

        // Applies to a remembered view as well as a searched one: a view scrolled fully out of
        // sight is not focused.
        if (isOutsideViewport(byIdFocusedView)) {
            return false
        }

        return byIdFocusedView.requestFocus(moveFocusDirection, previouslyFocusedRect)
    }

    private fun isOutsideViewport(view: View) =
        !isWithinViewport(view, 0, height)

    /**
     * Reused scratch rect, overwritten on every isWithinViewport call.
     */
    private val visibleRect = Rect()

    /**
     * Maps the view's drawing rect into this scroll view's content coordinates and checks overlap
     * with the scrolled window. Example: scrollY 500, height 800, view spanning 1400 to 1500,
     * padding 0: 1400 <= 1300 fails, so the view is outside.
     */
    private fun isWithinViewport(view: View, padding: Int, viewportHeight: Int): Boolean {
        view.getDrawingRect(visibleRect)
        offsetDescendantRectToMyCoords(view, visibleRect)

        return visibleRect.bottom + padding >= scrollY && visibleRect.top - padding <= scrollY + viewportHeight
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is Bundle) {
            focusedFieldId = state.getInt(STATE_FOCUS)

            // The superclass state was nested under STATE_SUPER when saved, so it is unwrapped
            // before being passed on.
            super.onRestoreInstanceState(state.getParcelable(STATE_SUPER))
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun onSaveInstanceState(): Parcelable {
        val focusedView = findDeepestFocusedView(this)
        focusedFieldId = focusedView?.id

        return bundleOf(
            STATE_SUPER to super.onSaveInstanceState(),
            STATE_FOCUS to focusedFieldId
        )
    }

    /**
     * Follows focusedChild until it reaches a non-ViewGroup. A ViewGroup that holds focus itself
     * yields null, because its focusedChild is null.
     */
    private fun findDeepestFocusedView(viewGroup: ViewGroup): View? {
        var focusedView: View? = viewGroup.focusedChild
        while (focusedView is ViewGroup) {
            focusedView = focusedView.focusedChild
        }

        return focusedView
    }

    companion object {
        private const val STATE_FOCUS = "fields.state.focus"
        private const val STATE_SUPER = "fields.state.super"
    }
}
