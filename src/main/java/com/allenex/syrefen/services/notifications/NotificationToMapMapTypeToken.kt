/*
 * Gives Gson a generic type T to use at runtime when reading or writing.
 */
package com.allenex.syrefen.services.notifications

import com.google.gson.reflect.TypeToken

internal class NotificationToMapMapTypeToken<T> : TypeToken<T>()
