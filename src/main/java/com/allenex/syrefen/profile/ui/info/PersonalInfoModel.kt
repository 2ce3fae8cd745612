package com.allenex.syrefen.profile.ui.info

import android.content.Context
import androidx.core.text.HtmlCompat
import com.allenex.syrefen.profile.data.ProfilesRepository
import io.reactivex.Observable
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * The personal info of the event's stored profile: its rich text when there is one, else the plain
 * text, else nothing.
 */
class PersonalInfoModel(
    private val context: Context,
    private val eventId: Long,
    val mode: PersonalInfo.Mode
) : KoinComponent {

    private val profiles: ProfilesRepository by inject()

    fun observePersonalInfo(): Observable<CharSequence> = profiles.getProfile(eventId).map { profile ->
        profile.personalInfoRichText
            ?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_COMPACT).trim() }
            ?: profile.personalInfo.orEmpty()
    }
}
