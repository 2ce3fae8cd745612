/*
 * Gives Gson the runtime type of a map from string keys to values of any type.
 */
package com.allenex.syrefen.services.notifications

import com.google.gson.reflect.TypeToken

internal class NotificationToMapTypeToken : TypeToken<Map<String, Any>>()
