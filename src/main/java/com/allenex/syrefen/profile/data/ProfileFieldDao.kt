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
 * All rows are keyed by profileId. Single getters give one result per subscription, and Flow
 * observers give a stream.
 */
typealias ProfileSettingsRepository = ProfileFieldDao

interface ProfileFieldDao {

    fun observeFieldGroups(profileId: Long): Flow<List<ProfileFieldGroupEntity>>

    /**
     * groupIds is passed as a single String, separate from the groups list.
     */
    fun saveFields(
        profileId: Long,
        groupIds: String,
        groups: List<ProfileFieldGroup>,
    ): Completable

    fun getFields(profileId: Long): Single<List<ProfileFields>>

    fun observeFields(profileId: Long): Flow<List<AttendeeDetailField>>

    fun getFieldGroups(profileId: Long): Single<List<ProfileFieldGroupEntity>>

    fun getFieldKeys(profileId: Long): Single<List<EditProfileFields>>
}
