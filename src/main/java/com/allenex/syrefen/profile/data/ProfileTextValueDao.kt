/*
 * Room access to stored text field values, keyed by profile id and field id. Reads come as Maybe,
 * Single or an Observable that re-emits on table changes; writes are blocking calls, and
 * replaceTextValues joins a delete and an insert in one transaction.
 */
package com.allenex.syrefen.profile.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

@Dao
interface ProfileTextValueDao {

    @Query("select * from profileTextValues where profileId = :profileId and fieldId = :fieldId")
    fun findTextValue(profileId: Long, fieldId: String): Maybe<ProfileTextValue>

    @Query("select * from profileTextValues where profileId = :profileId and fieldId in (:fieldIds)")
    fun observeTextValues(profileId: Long, fieldIds: Set<String>): Observable<List<ProfileTextValue>>

    /**
     * Changes only the text; if no row exists for the pair, nothing is written.
     */
    @Query("update profileTextValues set value = :value where profileId = :profileId and fieldId = :fieldId")
    fun updateTextValue(profileId: Long, fieldId: String, value: String)

    /**
     * A row with the same profile and field id pair is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(textValues: List<ProfileTextValue>)

    @Query("delete from profileTextValues where profileId = :profileId and fieldId = :fieldId")
    fun deleteTextValue(profileId: Long, fieldId: String)

    @Query("select * from profileTextValues where profileId = :profileId")
    fun getTextValues(profileId: Long): Single<List<ProfileTextValue>>

    /**
     * Clears every text value of the profile, used first by replaceTextValues.
     */
    @Query("delete from profileTextValues where profileId = :profileId")
    fun deleteByProfileId(profileId: Long)

    /**
     * Both steps run in one transaction, so stored fields missing from the new list are removed,
     * and a failed insert rolls back the delete and leaves the old values in place.
     */
    @Transaction
    fun replaceTextValues(profileId: Long, textValues: List<ProfileTextValue>) {
        deleteByProfileId(profileId)
        insertAll(textValues)
    }
}
