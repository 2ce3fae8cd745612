/*
 * Fixed base URL and optional file, with mutable token, locale and userId starting null.
 */
package com.allenex.syrefen.api.mobile

import java.io.File

class ClientConfig(val baseUrl: String, val file: File?) {
    var token: String? = null
    var locale: String? = null
    var userId: Long? = null
}
