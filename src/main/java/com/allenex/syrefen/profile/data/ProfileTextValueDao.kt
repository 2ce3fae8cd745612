package com.allenex.syrefen.profile.data

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

interface ProfileTextValueDao {

    fun findTextValue(profileId: Long, fieldId: String): Maybe<ProfileTextValue>

    fun observeTextValues(profileId: Long, fieldIds: Set<String>): Observable<List<ProfileTextValue>>

    fun updateTextValue(profileId: Long, fieldId: String, value: String)

    fun insertAll(textValues: List<ProfileTextValue>)

    fun deleteTextValue(profileId: Long, fieldId: String)

    fun getTextValues(profileId: Long): Single<List<ProfileTextValue>>

    fun deleteByProfileId(profileId: Long)

    /**
     * Deletes first so that fields missing from textValues do not remain. An empty list clears all
     * the profile's text values.
     */
    fun replaceTextValues(profileId: Long, textValues: List<ProfileTextValue>) {
        deleteByProfileId(profileId)
        insertAll(textValues)
    }
}
