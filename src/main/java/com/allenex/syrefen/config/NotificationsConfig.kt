package com.allenex.syrefen.config

object NotificationsConfig {

    /**
     * The push tags this build registers for.
     */
    val OPTIONS = arrayOf("android")
}
