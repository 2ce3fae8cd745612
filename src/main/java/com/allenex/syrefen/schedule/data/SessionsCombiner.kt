/*
 * Acts as the combining function for Rx combineLatest. It packs three Long-keyed maps of location,
 * tag and speaker rows, together with the locale and group list given at construction, into one
 * SessionsData.
 */
package com.allenex.syrefen.schedule.data

import com.allenex.syrefen.db.sqldelight.ScheduleLocationRow
import com.allenex.syrefen.db.sqldelight.ScheduleSpeakerRow
import com.allenex.syrefen.db.sqldelight.ScheduleTagRow
import io.reactivex.functions.Function3

internal class SessionsCombiner(private val locale: String, private val groups: List<Long>) :
    Function3<Map<Long, List<ScheduleLocationRow>>,
            Map<Long, List<ScheduleTagRow>>,
            Map<Long, List<ScheduleSpeakerRow>>,
            DefaultSessionsRepository.SessionsData> {

    /**
     * This is called for each combined emission. Locale and groups stay fixed for the life of the
     * instance.
     */
    override fun apply(
        locations: Map<Long, List<ScheduleLocationRow>>,
        tags: Map<Long, List<ScheduleTagRow>>,
        speakers: Map<Long, List<ScheduleSpeakerRow>>) =
        DefaultSessionsRepository.SessionsData(locale, groups, locations, tags, speakers)
}
