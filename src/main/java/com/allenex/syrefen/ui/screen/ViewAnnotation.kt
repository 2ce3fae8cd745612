package com.allenex.syrefen.ui.screen

/**
 * Marks a key whose view is built anew each time instead of being cached.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class ViewAnnotation
