/*
 * RxJava predicate that passes only true values, so filters drop false.
 */
package com.allenex.syrefen.registration.selectmethod

import io.reactivex.functions.Predicate

internal class IsTruePredicate : Predicate<Boolean> {

    override fun test(t: Boolean) = t

}
