package com.allenex.syrefen.registration

import com.allenex.syrefen.api.mobile.entities.RegistrationRequest
import com.allenex.syrefen.api.mobile.entities.RegistrationResponse

/**
 * A registration sent and the server's answer to it.
 */
data class RegistrationInfo(val request: RegistrationRequest, val response: RegistrationResponse)
