package com.allenex.syrefen.ui

import android.os.Bundle
import com.allenex.syrefen.country.ui.CountryCode
import com.allenex.syrefen.ui.core.SavedStateServices
import flow.Services

/**
 * Holds the phone country shared by the screens that enter a phone number and the country
 * selector they open: the selector copies the chosen country into it. It goes into MainActivity's
 * saved state and comes back when the activity is recreated. Screens read it with
 * `Flow.getService(COUNTRY_CODE_SCOPE, context)`.
 */
class CommonService : SavedStateServices() {

    private val countryCode = CountryCode(null, null, 0)

    override fun bindServices(services: Services.Binder) {
        services.bind(COUNTRY_CODE_SCOPE, countryCode)
    }

    override fun saveState(outState: Bundle) {
        outState.putParcelable(COUNTRY_CODE_SCOPE, countryCode)
    }

    override fun restoreState(savedState: Bundle) {
        savedState.getParcelable<CountryCode>(COUNTRY_CODE_SCOPE)?.let {
            countryCode.code = it.code
            countryCode.phoneCode = it.phoneCode
            countryCode.flag = it.flag
        }
    }

    companion object {
        const val COUNTRY_CODE_SCOPE = "country-code-scope"
    }
}
