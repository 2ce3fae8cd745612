package com.allenex.syrefen.db.sqldelight

/**
 * What tapping an advertisement does; the content files give it as an ordinal.
 */
public enum class AdvertisementOnTapAction {
  DO_NOTHING,
  OPEN_SITE,
  OPEN_LOCATION
}
