/*
 * Calls a presenter makes on a web page view: load a URL, show progress, set the title, hide the
 * keyboard, show an error, set the toolbar button and mark content ready.
 */
package com.allenex.syrefen.web

import android.net.Uri

interface WebPageView {
  fun loadUrl(uri: Uri)
  fun setLoadingProgress(progress: Float)
  fun hideProgress()
  fun setTitle2(title: String?)
  fun hideKeyboard()
  fun showError()
  fun showMenuButton()
  fun showBackButton()
  fun onContentReady()
}
