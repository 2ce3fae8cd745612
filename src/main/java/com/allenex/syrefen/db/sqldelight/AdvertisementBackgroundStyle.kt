package com.allenex.syrefen.db.sqldelight

/**
 * How an advertisement background is drawn; the content files give it as an ordinal.
 */
public enum class AdvertisementBackgroundStyle {
  GRADIENT,
  IMAGE
}
