package com.allenex.syrefen.config

/**
 * BRANDED installs the one event it embeds at start; MULTI lets the user pick among the events the
 * server lists and downloads the one opened. AppConfig.TYPE says which this build is.
 */
enum class ApplicationType {
    BRANDED,
    MULTI
}
