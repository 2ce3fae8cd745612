/*
 * Country picker for phone numbers. CountryRepository lists libphonenumber's regions with
 * localized names, and the presenter filters them as the query changes. On a click, the interactor
 * writes region, dialling code and flag into the shared CountryCodeModel, then the layout
 * navigates back. The list is built once per presenter, on first attach.
 */
package com.allenex.syrefen.country.ui

import android.content.Context
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import com.allenex.syrefen.helpers.CountryCodeResolver
import com.allenex.syrefen.registration.R
import com.allenex.syrefen.ui.screen.ScreenNamed
import com.google.i18n.phonenumbers.PhoneNumberUtil
import flow.Flow
import java.util.Locale

/**
 * A phone country: region ("DE"), its name in the device language and its dialling code (49).
 */
data class Country(val region: String, val name: String, val phoneCode: Int)

/**
 * Every region libphonenumber knows, by name.
 */
class CountryRepository(private val locale: Locale) {

    /**
     * Display names come from the given locale, so the sort order follows that language.
     */
    fun countries(): List<Country> = PhoneNumberUtil.getInstance().supportedRegions
        .map { Country(it, Locale("", it).getDisplayCountry(locale), PhoneNumberUtil.getInstance().getCountryCodeForRegion(it)) }
        .sortedBy { it.name }
}

/**
 * Copies the chosen country into the code model the screen below shares (the PIN request or the
 * profile's phone), with its flag.
 */
class CountrySelectorInteractor(private val context: Context, private val model: CountryCodeModel) {

    /**
     * Writes into the model instance the screen below also holds, so that screen sees the choice
     * when it comes back; nothing is returned.
     */
    fun select(country: Country) {
        model.code = country.region
        model.phoneCode = country.phoneCode
        model.flag = CountryCodeResolver.getFlag(context, country.region)
    }
}

interface CountrySelectorView {

    fun showCountries(countries: List<Country>)

    fun close()
}

/**
 * Lists the countries, narrowed by the query (name, region or code); a click chooses one and
 * closes the selector.
 */
class CountrySelectorPresenter(private val interactor: CountrySelectorInteractor, private val repository: CountryRepository) {

    private var view: CountrySelectorView? = null
    /**
     * Built on first use and kept for the presenter's life, so filtering never asks the library
     * again.
     */
    private val countries by lazy { repository.countries() }

    fun attach(view: CountrySelectorView) {
        this.view = view
        view.showCountries(countries)
    }

    fun detach() {
        view = null
    }

    fun onQueryChanged(query: String) {
        // "+49 " becomes "49". A query matches by name substring, by region exactly (case ignored)
        // or by dialling code exactly. An empty query matches every name, so the full list comes
        // back.
        val q = query.trim().removePrefix("+")
        view?.showCountries(countries.filter {
            it.name.contains(q, ignoreCase = true) || it.region.equals(q, ignoreCase = true) || it.phoneCode.toString() == q
        })
    }

    fun onCountryClicked(country: Country) {
        interactor.select(country)
        view?.close()
    }
}

internal class CountrySelectorLayout(context: Context, label: Int, private val presenter: CountrySelectorPresenter)
    : LinearLayout(context), CountrySelectorView, ScreenNamed {

    override val screenName = "Country selector"

    init {
        orientation = VERTICAL
        fitsSystemWindows = true
        inflate(context, R.layout.country_selector_view, this)
        findViewById<TextView>(R.id.countrySelectorTitleView).setText(label)
        findViewById<EditText>(R.id.countrySelectorSearchView).doAfterTextChanged { presenter.onQueryChanged(it.toString()) }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        presenter.attach(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        presenter.detach()
    }

    override fun showCountries(countries: List<Country>) {
        val list = findViewById<LinearLayout>(R.id.countrySelectorListView)
        // Rows are rebuilt from scratch on every query change.
        list.removeAllViews()
        countries.forEach { country ->
            val row = inflate(context, R.layout.auth_attendees_item, null) as TextView
            // Shown as, for example, "Germany +49".
            row.text = "${country.name} +${country.phoneCode}"
            row.setOnClickListener { presenter.onCountryClicked(country) }
            list.addView(row)
        }
    }

    override fun close() {
        // Pops this screen off the Flow back stack.
        Flow.get(this).goBack()
    }
}
