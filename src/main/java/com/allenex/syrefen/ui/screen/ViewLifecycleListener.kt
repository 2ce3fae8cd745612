package com.allenex.syrefen.ui.screen

/**
 * Implemented by screen views (and their parts) that want to hear when the dispatcher shows and
 * hides them. Every callback is optional.
 */
interface ViewLifecycleListener {

    fun onViewAppeared() {}

    fun onViewWillDisappear() {}

    fun onViewDisappeared() {}

    fun onViewDestroyed() {}
}
