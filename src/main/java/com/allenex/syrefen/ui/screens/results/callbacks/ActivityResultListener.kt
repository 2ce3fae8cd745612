package com.allenex.syrefen.ui.screens.results.callbacks

/**
 * A screen view that receives permission results while it is on top.
 */
interface ActivityResultListener {

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray)
}
