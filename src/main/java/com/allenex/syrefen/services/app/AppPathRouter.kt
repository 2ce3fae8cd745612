package com.allenex.syrefen.services.app

import android.os.Bundle
import io.reactivex.Completable

/**
 * Opens an app path (a link from a React or web page) in the screen that handles it; completes
 * once it is open and fails when no screen handles the path.
 */
interface AppPathRouter {

    fun route(path: String, bundle: Bundle?): Completable
}
