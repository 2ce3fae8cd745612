package com.allenex.syrefen.web

import android.content.Context
import android.view.View

import com.allenex.syrefen.auth.service.AuthNavigator
import com.allenex.syrefen.services.web.PresentationStyle
import com.allenex.syrefen.services.web.WebService
import com.allenex.syrefen.ui.common.widget.NavigationPresenter2

interface WebViewFactory {

  /**
   * Returns a plain View, so callers never depend on the concrete web widget type.
   */
  fun createView(
    context: Context,
    sessionId: Long,
    service: WebService,
    style: PresentationStyle,
    navigationPresenter: NavigationPresenter2,
    linksBehaviour: LinksBehaviour,
    authNavigator: AuthNavigator,
    events: WebViewEvents,
  ): View
}
