package com.allenex.syrefen.ui.common.widget

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.allenex.syrefen.attendees.data.joinNames
import com.squareup.picasso.Picasso
import ru.community.kvalter2017.R

/**
 * A row of an attendee list: the meeting-status mark, photo (with a mark while the attendee is
 * signed in to the app), name, company and position, and the favourite star. The setters only
 * store; [refresh] shows what they stored.
 */
class AttendeeItemView(context: Context) : LinearLayout(context) {

    private val statusView: View
    private val photoView: ImageView
    private val authorizedView: View
    private val nameView: TextView
    private val detailsView: TextView
    private val favoriteView: CheckBox

    private var name = ""
    private var details = ""
    private var status: Int? = null
    private var photo: String? = null
    private var shownPhoto: String? = null
    private var isAuthorized = false
    private var isFavorite = false
    private var favoriteListener: CompoundButton.OnCheckedChangeListener? = null

    init {
        orientation = HORIZONTAL
        layoutParams = RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        minimumHeight = (64 * resources.displayMetrics.density).toInt()
        inflate(context, R.layout.attendees_item_view, this)
        statusView = findViewById(R.id.attendee_item_status)
        photoView = findViewById(R.id.attendee_item_photo)
        authorizedView = findViewById(R.id.attendee_item_authorized)
        nameView = findViewById(R.id.attendee_item_name)
        detailsView = findViewById(R.id.attendee_item_details)
        favoriteView = findViewById(R.id.attendee_item_favorite)
        favoriteView.setOnCheckedChangeListener { button, isChecked ->
            // Only a user's tap reaches the listener: refresh() sets the star with the listener off.
            isFavorite = isChecked
            favoriteListener?.onCheckedChanged(button, isChecked)
        }
        showPhoto()
    }

    fun setInfo(firstName: String?, lastName: String?, company: String?, position: String?, status: Int?) {
        name = joinNames(firstName, lastName)
        details = listOfNotNull(company, position).filter { it.isNotBlank() }.joinToString(", ")
        this.status = status
    }

    fun setPhoto(photo: String?) {
        this.photo = photo?.takeIf { it.isNotEmpty() }
    }

    fun setAuthorized(isAuthorized: Boolean) {
        this.isAuthorized = isAuthorized
    }

    fun setFavorite(isFavorite: Boolean) {
        this.isFavorite = isFavorite
    }

    fun setOnFavoriteChangedListener(listener: CompoundButton.OnCheckedChangeListener) {
        favoriteListener = listener
    }

    fun refresh() {
        nameView.text = name
        detailsView.text = details
        detailsView.visibility = if (details.isEmpty()) GONE else VISIBLE
        status?.let { statusView.setBackgroundColor(ContextCompat.getColor(context, it)) } ?: statusView.setBackgroundColor(0)
        authorizedView.visibility = if (isAuthorized) VISIBLE else INVISIBLE
        val listener = favoriteListener
        favoriteListener = null
        favoriteView.isChecked = isFavorite
        favoriteListener = listener
        if (photo != shownPhoto) showPhoto()
    }

    /** Forgets the attendee's texts and photo. */
    fun clear() {
        setInfo(null, null, null, null, null)
        setPhoto(null)
        refresh()
    }

    /** Back to the look of a new row: no star, no marks. */
    fun resetState() {
        status = null
        isAuthorized = false
        isFavorite = false
        refresh()
    }

    private fun showPhoto() {
        // A load still running for the previous photo must not land on this row.
        if (shownPhoto != null) Picasso.get().cancelRequest(photoView)
        shownPhoto = photo
        val url = photo
        if (url == null) {
            photoView.setImageResource(R.drawable.icon_attendee_56)
        } else {
            Picasso.get().load(url).placeholder(R.drawable.icon_attendee_56).fit().centerCrop().into(photoView)
        }
    }
}
