/*
 * Builds the country selector in dependency order: the repository and interactor first, then the
 * presenter from both, then the view from the presenter.
 */
package com.allenex.syrefen.factory

import android.content.Context
import android.view.View
import androidx.annotation.StringRes
import com.allenex.syrefen.country.ui.CountryCodeModel
import com.allenex.syrefen.country.ui.CountryRepository
import com.allenex.syrefen.country.ui.CountrySelectorInteractor
import com.allenex.syrefen.country.ui.CountrySelectorLayout
import com.allenex.syrefen.country.ui.CountrySelectorPresenter

/**
 * Builds the country selector screen.
 */
object CountrySelectorFactory {

    /**
     * Uses the configuration's first locale, the one with the highest priority;
     * Configuration.getLocales needs API level 24.
     */
    fun createRepository(context: Context) = CountryRepository(context.resources.configuration.locales[0])

    fun createInteractor(context: Context, model: CountryCodeModel) = CountrySelectorInteractor(context, model)

    fun createPresenter(interactor: CountrySelectorInteractor, repository: CountryRepository) =
        CountrySelectorPresenter(interactor, repository)

    /**
     * label is a string resource id that is passed on to the layout.
     */
    fun createView(context: Context, @StringRes label: Int, presenter: CountrySelectorPresenter): View =
        CountrySelectorLayout(context, label, presenter)
}
