package com.allenex.syrefen.registration.base

/**
 * What every registration screen's model offers its presenter.
 */
interface BaseModel {

    fun tracker(): RegistrationTracker

    fun skipRegistration()
}
