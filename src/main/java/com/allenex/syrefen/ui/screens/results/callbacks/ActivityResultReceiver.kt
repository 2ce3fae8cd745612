package com.allenex.syrefen.ui.screens.results.callbacks

import android.content.Intent

/**
 * A screen view that receives the activity's results while it is on top.
 */
interface ActivityResultReceiver {

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
