package com.allenex.syrefen.ui.presenter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/**
 * The coroutine scope of one presenter: work runs on the main thread, a failed child doesn't
 * cancel the others, and unbind cancels the whole scope.
 */
class PresenterScope : CoroutineScope {

    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main
}
