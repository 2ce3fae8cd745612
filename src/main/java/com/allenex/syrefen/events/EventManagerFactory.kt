/*
 * Creates the EventManager that installs one branded event configuration.
 */
package com.allenex.syrefen.events

interface EventManagerFactory {

    fun create(settings: BrandedEventConfig): EventManager
}
