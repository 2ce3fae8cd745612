/*
 * Gives Gson the set-of-tags type that the tags repository uses to read stored JSON.
 */
package com.allenex.syrefen.services.notifications

import com.google.gson.reflect.TypeToken

internal class TagSetTypeToken : TypeToken<Set<NotificationTag>>()
