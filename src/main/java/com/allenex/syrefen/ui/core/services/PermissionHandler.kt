/*
 * Lets screens ask their host to request runtime permissions under a request code.
 */
package com.allenex.syrefen.ui.core.services

interface PermissionHandler {

    fun requestAppPermissions(permissions: Array<out String>, requestCode: Int)
}
