package com.allenex.syrefen.registration.selectmethod.social

import com.allenex.syrefen.registration.selectmethod.social.SocialAuthMethod.SocialAuthResult

/**
 * Holds social auth result.
 * @property type Auth method type.
 * @property token Token from auth provider.
 * @property userId The user id.
 * @property email The user email, if the provider returned one.
 */
internal data class SocialAuthToken(
        override val type: String,
        override val token: String,
        override val userId: String,
        override val email: String?) : SocialAuthResult
