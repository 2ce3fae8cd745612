package com.allenex.syrefen.profile.ui.edit.views

import com.allenex.syrefen.profile.ui.edit.ProfileField

/**
 * Common basic interface for all the views representing profile fields.
 */
internal interface ProfileFieldView<T : ProfileField> {
    /**
     * Null until a field is bound; validate returns true when the input passes.
     */
    var field: T?
    fun validate(): Boolean
}
