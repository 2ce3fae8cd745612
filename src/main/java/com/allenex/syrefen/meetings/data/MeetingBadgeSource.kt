/*
 * Produces the meetings badge for an event: it follows the event's profile id, switches to that
 * profile's meeting count, and wraps each changed count in a Badge.
 */
package com.allenex.syrefen.meetings.data

import com.allenex.syrefen.profile.data.ProfileRepository
import com.allenex.syrefen.services.badge.Badge
import com.allenex.syrefen.services.badge.BadgeProvider
import io.reactivex.Observable

class MeetingBadgeSource(
    eventId: Long,
    profiles: ProfileRepository,
    meetings: MeetingRepository
) : BadgeProvider {

    private val badges = profiles
        .getProfileId(eventId)
        .switchMap { profileId ->
            if (profileId != -1L) {
                meetings.getMeetingCount(profileId)
            }
            else {
                // A profile id of -1 means no profile, so the badge shows 0.
                Observable.just(0)
            }
        }
        .distinctUntilChanged()
        .map<Badge<out Any>> {
            Badge.from(it)
        }

    override fun observeBadge(): Observable<Badge<out Any>> {
        return badges
    }
}
