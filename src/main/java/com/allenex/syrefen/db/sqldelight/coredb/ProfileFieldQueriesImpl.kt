/*
 * Reads and writes the profileField table through a SqlDriver, always filtered by one event id and
 * locale. Three read queries each select a different set of columns and order rows by groupId,
 * then position. Each generic read method passes cursor columns, by index, to a caller-supplied
 * mapper, and its override builds a concrete row type. Each query family keeps its own listener
 * list, and save and delete notify all three lists so that live results are re-run after any
 * write.
 */
package com.allenex.syrefen.db.sqldelight.coredb

import com.allenex.syrefen.db.sqldelight.AttendeeDetailField
import com.allenex.syrefen.db.sqldelight.FieldValue
import com.allenex.syrefen.db.sqldelight.ProfileFieldQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

/**
 * Writes notify through database.profileFieldQueries, so they reach the listener lists of the
 * instance the database exposes, not necessarily this one.
 */
internal class ProfileFieldQueriesImpl(
    private val database: CoreDatabaseImpl,
    private val driver: SqlDriver
) : TransacterImpl(driver), ProfileFieldQueries {
    /**
     * Queries built by profileFields register here and are re-run when save or delete notifies
     * this list.
     */
    val profileFieldsQueries: MutableList<Query<*>> = copyOnWriteList()

    val editProfileFieldsQueries: MutableList<Query<*>> = copyOnWriteList()

    val attendeeDetailsFieldQueries: MutableList<Query<*>> = copyOnWriteList()

    /**
     * Cursor indexes follow the SELECT order (0 id, 1 groupId, 2 type), and the !! means a NULL in
     * any of them throws when a row is mapped.
     */
    fun <T : Any> profileFields(
        eventId: Long,
        locale: String,
        mapper: (
            id: String,
            groupId: String,
            type: String
        ) -> T
    ): Query<T> = ProfileFields(eventId, locale) { cursor ->
        mapper(
            cursor.getString(0)!!,
            cursor.getString(1)!!,
            cursor.getString(2)!!
        )
    }

    /**
     * Supplies a mapper that builds ProfileFields.Impl from the three columns, in the same order.
     */
    override fun profileFields(eventId: Long, locale: String): Query<com.allenex.syrefen.db.sqldelight.ProfileFields> =
    profileFields(eventId, locale) { id, groupId, type ->
        com.allenex.syrefen.db.sqldelight.ProfileFields.Impl(
            id,
            groupId,
            type
        )
    }

    /**
     * Only hint (4) and canBeHiddenSwitchTitle (6) may be null. Flags at 5 and 7 are true only
     * when the stored value is exactly 1, so 0 or 2 both read as false.
     */
    fun <T : Any> editProfileFields(
        eventId: Long,
        locale: String,
        mapper: (
            id: String,
            groupId: String,
            type: String,
            label: String,
            hint: String?,
            canBeHiddenSwitchVisible: Boolean,
            canBeHiddenSwitchTitle: String?,
            readOnly: Boolean
        ) -> T
    ): Query<T> = EditProfileFields(eventId, locale) { cursor ->
        mapper(
            cursor.getString(0)!!,
            cursor.getString(1)!!,
            cursor.getString(2)!!,
            cursor.getString(3)!!,
            cursor.getString(4),
            cursor.getLong(5)!! == 1L,
            cursor.getString(6),
            cursor.getLong(7)!! == 1L
        )
    }

    /**
     * The lambda's parameter order must match the editProfileFields mapper, because both flags are
     * Boolean and both nullable texts are String?, so a swap would still compile.
     */
    override fun editProfileFields(eventId: Long, locale: String): Query<com.allenex.syrefen.db.sqldelight.EditProfileFields> =
    editProfileFields(eventId, locale) { id, groupId, type, label, hint, canBeHiddenSwitchVisible, canBeHiddenSwitchTitle, readOnly ->
        com.allenex.syrefen.db.sqldelight.EditProfileFields.Impl(
            id,
            groupId,
            type,
            label,
            hint,
            canBeHiddenSwitchVisible,
            canBeHiddenSwitchTitle,
            readOnly
        )
    }

    /**
     * All four columns, including label at index 3, are asserted non-null.
     */
    fun <T : Any> attendeeDetailsField(
        eventId: Long,
        locale: String,
        mapper: (
            id: String,
            groupId: String,
            type: String,
            label: String
        ) -> T
    ): Query<T> = AttendeeDetailsField(eventId, locale) { cursor ->
        mapper(
            cursor.getString(0)!!,
            cursor.getString(1)!!,
            cursor.getString(2)!!,
            cursor.getString(3)!!
        )
    }

    /**
     * Builds AttendeeDetailsFieldRow values, so results are exposed as AttendeeDetailField.
     */
    override fun attendeeDetailsField(eventId: Long, locale: String): Query<AttendeeDetailField> =
    attendeeDetailsField(eventId, locale) { id, groupId, type, label ->
        AttendeeDetailField.AttendeeDetailsFieldRow(
            id,
            groupId,
            type,
            label
        )
    }

    /**
     * Removes every field of one event in one locale. Fields of other locales of the same event
     * are kept, and a pair with no rows deletes nothing but still notifies.
     */
    override fun delete(eventId: Long, locale: String) {
        driver.execute(1570748370, """
            |DELETE FROM profileField
            |WHERE eventId = ?1
            |AND locale = ?2
            """.trimMargin(), 2) {
          bindLong(1, eventId)
          bindString(2, locale)
        }
        // Re-run every query that reads from profileField
        notifyQueries(1570748370, { database.profileFieldQueries.profileFieldsQueries +
        database.profileFieldQueries.editProfileFieldsQueries +
        database.profileFieldQueries.attendeeDetailsFieldQueries })
      }

    /**
     * Values bind by position, so their order must match the table's column order. INSERT OR
     * REPLACE replaces a row that conflicts on a uniqueness constraint instead of failing.
     */
    override fun save(profileField: FieldValue) {
        driver.execute(-829206172, """INSERT OR REPLACE INTO profileField VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)""", 13) {
          bindString(1, profileField.id)
          bindLong(2, profileField.eventId)
          bindString(3, profileField.locale)
          bindString(4, profileField.groupId)
          bindString(5, profileField.type)
          bindString(6, profileField.label)
          bindString(7, profileField.hint)
          // Booleans are stored as 1 or 0, which is the form the == 1L checks in editProfileFields
          // expect.
          bindLong(8, if (profileField.hiddenForUsers) 1L else 0L)
          bindLong(9, if (profileField.canBeHiddenSwitchVisible) 1L else 0L)
          bindString(10, profileField.canBeHiddenSwitchTitle)
          bindLong(11, if (profileField.readOnly) 1L else 0L)
          bindLong(12, if (profileField.searchable) 1L else 0L)
          // position orders fields within a group in all three SELECTs.
          bindLong(13, profileField.position)
        }
        // Re-run every query that reads from profileField
        notifyQueries(-829206172, { database.profileFieldQueries.profileFieldsQueries +
        database.profileFieldQueries.editProfileFieldsQueries +
        database.profileFieldQueries.attendeeDetailsFieldQueries })
      }

    /**
     * Inner class, so execute can use the outer driver. The event id and locale are bound again on
     * each execution.
     */
    private inner class ProfileFields<out T : Any>(
        @JvmField
        val eventId: Long,
        @JvmField
        val locale: String,
        mapper: (SqlCursor) -> T
    ) : Query<T>(profileFieldsQueries, mapper)  {
        /**
         * Rows come back sorted by groupId, then by position: (g1, 2), (g1, 1), (g2, 0) are
         * returned as (g1, 1), (g1, 2), (g2, 0).
         */
        override fun execute(): SqlCursor = driver.executeQuery(686011835, """
        |SELECT
        |  id,
        |  groupId,
        |  type
        |FROM profileField
        |WHERE eventId = ?1
        |AND locale = ?2
        |ORDER BY groupId, position ASC
        """.trimMargin(), 2) {
          bindLong(1, eventId)
          bindString(2, locale)
        }

        override fun toString(): String = "ProfileField.sq:profileFields"
      }

    /**
     * Column order here fixes the cursor indexes that editProfileFields reads, so inserting a
     * column shifts every index after it.
     */
    private inner class EditProfileFields<out T : Any>(
        @JvmField
        val eventId: Long,
        @JvmField
        val locale: String,
        mapper: (SqlCursor) -> T
    ) : Query<T>(editProfileFieldsQueries, mapper)  {
        /**
         * The eight columns match the eight mapper arguments in editProfileFields, and both use
         * the same filter and order.
         */
        override fun execute(): SqlCursor = driver.executeQuery(-523537583, """
        |SELECT
        |  id,
        |  groupId,
        |  type,
        |  label,
        |  hint,
        |  canBeHiddenSwitchVisible,
        |  canBeHiddenSwitchTitle,
        |  readOnly
        |FROM profileField
        |WHERE eventId = ?1
        |AND locale = ?2
        |ORDER BY groupId, position ASC
        """.trimMargin(), 2) {
          bindLong(1, eventId)
          bindString(2, locale)
        }

        override fun toString(): String = "ProfileField.sq:editProfileFields"
      }

    /**
     * Registers with attendeeDetailsFieldQueries, so only that list's listeners see this query.
     */
    private inner class AttendeeDetailsField<out T : Any>(
        @JvmField
        val eventId: Long,
        @JvmField
        val locale: String,
        mapper: (SqlCursor) -> T
    ) : Query<T>(attendeeDetailsFieldQueries, mapper)  {
        /**
         * Same filter and order as profileFields, with label added as column 3.
         */
        override fun execute(): SqlCursor = driver.executeQuery(-1790536807, """
        |SELECT
        |  id,
        |  groupId,
        |  type,
        |  label
        |FROM profileField
        |WHERE eventId = ?1
        |AND locale = ?2
        |ORDER BY groupId, position ASC
        """.trimMargin(), 2) {
          bindLong(1, eventId)
          bindString(2, locale)
        }

        override fun toString(): String = "ProfileField.sq:attendeeDetailsField"
      }
  }
