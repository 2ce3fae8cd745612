/*
 * A Room data access interface with no queries or other members declared.
 */
package com.allenex.syrefen.meetings.data

import androidx.room.Dao

@Dao
interface ProfileDao
