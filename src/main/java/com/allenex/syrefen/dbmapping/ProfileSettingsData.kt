package com.allenex.syrefen.dbmapping

import com.allenex.syrefen.db.sqldelight.FieldValue
import com.allenex.syrefen.db.sqldelight.GroupValue

/**
 * The profile field rows and group rows of one event and locale, written together.
 */
data class ProfileSettingsData(val fields: List<FieldValue>,
                               val groups: List<GroupValue>)
