/*
 * Creates a web screen's view in one call. The call takes the session id, the resource to show,
 * its presentation style, the toolbar's navigation presenter, the link behaviour, the auth
 * navigator and the event callbacks, and returns a plain View.
 */
package com.allenex.syrefen.web

import android.content.Context
import android.view.View

import com.allenex.syrefen.auth.service.AuthNavigator
import com.allenex.syrefen.services.web.PresentationStyle
import com.allenex.syrefen.services.web.WebResource
import com.allenex.syrefen.ui.common.widget.NavigationPresenter

interface WebViewFactory {

  fun createView(
    context: Context,
    sessionId: Long,
    resource: WebResource,
    style: PresentationStyle,
    navigationPresenter: NavigationPresenter,
    linksBehaviour: LinksBehaviour,
    authNavigator: AuthNavigator,
    events: WebCallbacks,
  ): View
}
