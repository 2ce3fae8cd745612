/*
 * Supplies what a web screen works from: its session id, service, enabled flag, event stream,
 * reset call and presentation style.
 */
package com.allenex.syrefen.web

import com.allenex.syrefen.services.web.PresentationStyle
import com.allenex.syrefen.services.web.WebEvents
import com.allenex.syrefen.services.web.WebService

interface WebScreenData {
  val sessionId: Long
  val service: WebService
  val isEnabled: Boolean
  fun observeEvents(): io.reactivex.n_2<WebEvents.Event>
  fun reset()
  fun getPresentationStyle(): PresentationStyle
}
