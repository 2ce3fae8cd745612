package com.syrefen.net

/**
 * Network type.
 * @param value Item value.
 */
enum class NetworkType (val value: String) {
    /**
     * The value holds a lowercase label. NONE means there is no active network.
     */
    NONE("none"),
    MOBILE("mobile"),
    WIFI("wifi"),
    OTHER("other")
}
