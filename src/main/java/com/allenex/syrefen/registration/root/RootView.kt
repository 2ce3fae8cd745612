package com.allenex.syrefen.registration.root

import androidx.annotation.StringRes

/**
 * The presenter falls back to setDefaultTexts only when the event gives neither a title nor a
 * description.
 */
interface RootView {

    /**
     * Затавляет заголовок и описание на экране.
     *
     * @param title       Заголовок экрана.
     * @param description Описание экрана.
     */
    fun setTitleAndDescription(title: String?, description: String?)

    /**
     * Устанавливает заголовок и описание на экране по-умолчанию.
     */
    fun setDefaultTexts()

    /**
     * Установить заголовок кнопки входа.
     *
     * @param titleRes Код ресурса с заголовком кнопки.
     */
    fun setLoginButtonTitle(@StringRes titleRes: Int)

    /**
     * Установить видимость кнопки регистрации
     *
     * @param visible Признак видимости
     */
    fun setRegisterButtonVisible(visible: Boolean)
}
