package com.allenex.syrefen.ui.common.options

import io.reactivex.Observable

/**
 * The entries an options menu offers; a new list replaces the shown one.
 */
interface OptionsModel {

    fun getOptions(): Observable<List<OptionItem>>
}
