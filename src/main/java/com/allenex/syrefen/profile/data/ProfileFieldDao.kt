package com.allenex.syrefen.profile.data

import com.allenex.syrefen.api.content.entities.ProfileFieldGroup
import com.allenex.syrefen.db.sqldelight.AttendeeDetailField
import com.allenex.syrefen.db.sqldelight.EditProfileFields
import com.allenex.syrefen.db.sqldelight.ProfileFieldGroupEntity
import com.allenex.syrefen.db.sqldelight.ProfileFields
import io.reactivex.Completable
import io.reactivex.Single
import kotlinx.coroutines.flow.Flow

/**
 * All rows are keyed by eventId. Single getters give one result per subscription, and Flow
 * observers give a stream.
 */
typealias ProfileSettingsRepository = ProfileFieldDao

interface ProfileFieldDao {

    fun observeFieldGroups(eventId: Long): Flow<List<ProfileFieldGroupEntity>>

    /**
     * locale is passed as a single String, separate from the groups list.
     */
    fun saveFields(
        eventId: Long,
        locale: String,
        groups: List<ProfileFieldGroup>,
    ): Completable

    fun getFields(eventId: Long): Single<List<ProfileFields>>

    fun observeFields(eventId: Long): Flow<List<AttendeeDetailField>>

    fun getFieldGroups(eventId: Long): Single<List<ProfileFieldGroupEntity>>

    fun getFieldKeys(eventId: Long): Single<List<EditProfileFields>>
}
