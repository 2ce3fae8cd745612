/*
 * Wraps registration info in an AuthRootKey; as an RxJava Function it can be passed straight to
 * Single.map.
 */
package com.allenex.syrefen.ui.registration.auth

import com.allenex.syrefen.registration.common.RegistrationInfo2
import com.allenex.syrefen.ui.registration.AuthRootKey
import io.reactivex.functions.Function

internal object AuthRootKeyMapper : Function<RegistrationInfo2, AuthRootKey> {
    override fun apply(info: RegistrationInfo2) =
        AuthRootKey(info)
}
