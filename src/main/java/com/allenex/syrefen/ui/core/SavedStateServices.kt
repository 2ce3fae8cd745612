package com.allenex.syrefen.ui.core

import android.os.Bundle
import flow.ServicesFactory

/**
 * Services Flow binds for the screens' keys, whose state outlives the activity: MainActivity saves
 * it with its own state and gives it back when it is recreated.
 */
abstract class SavedStateServices : ServicesFactory() {

    abstract fun saveState(outState: Bundle)

    abstract fun restoreState(savedState: Bundle)
}
