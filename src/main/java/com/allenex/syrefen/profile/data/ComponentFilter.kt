/*
 * Filters event components against the current profile's groups, redoing the filter on every
 * settings or profile emission; switchMap drops the profile stream for superseded settings.
 */
package com.allenex.syrefen.profile.data

import com.allenex.syrefen.api.content.entities.EventComponent
import com.allenex.syrefen.api.content.entities.EventSettings
import io.reactivex.Observable

internal fun Observable<EventSettings>.switchMapFilteredComponents(eventId: Long, profiles: ProfileRepository): Observable<List<EventComponent>> = this
        .switchMap { settings -> profiles.getProfile(eventId)
                .map { it.groups }
                .map { profileGroups -> settings.components.filter filter@ { component ->
                        val groups = component.groups

                        // A component with no groups is shown to everyone, e.g. groups [] passes
                        // even for a profile in groups [3].
                        if (groups.isEmpty()) {
                            return@filter true
                        }

                        // -1 addresses profiles that belong to no group
                        (profileGroups.isEmpty() && groups.contains(-1L)) ||
                                profileGroups.any { groups.contains(it) }
                    }
                }
        }
