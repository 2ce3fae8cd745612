package com.allenex.syrefen.config

/**
 * BRANDED installs the one event it embeds; MULTI lets the user pick among events.
 */
enum class ApplicationType {
    BRANDED,
    MULTI
}
