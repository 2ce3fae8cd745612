/*
 * Holds optional text for the terms screen and the events section. Every field defaults to null,
 * so partly filled data still builds.
 */
package com.allenex.syrefen.services.app

data class AppStrings(val terms: Terms? = null,
                      val events: Events? = null) {

    data class Terms(val title: String? = null,
                     val text: String? = null,
                     val link: String? = null,
                     val isDefault: Boolean? = null,
                     val acceptPolicyText: String? = null,
                     val policyLinkText: String? = null)

    data class Events(val searchHint: String? = null, val past: String? = null)
}
