/*
 * Hosts an Android web view inside a constraint layout and serves as the page view for a
 * WebViewPresenter. The presenter drives loading, progress, title, errors and the toolbar button
 * through the WebPageView methods. Toolbar, error-view and JS-bridge callbacks call back into the
 * presenter. All browser setup happens once during construction; if it throws, the inner web view
 * stays null and the screen offers only a dialog that goes back. Permission and activity results
 * are routed here: the camera and file-chooser codes answer the page's pending requests, and other
 * codes go to each JS bridge. The presenter must be assigned before the view attaches to a window.
 */
package com.allenex.syrefen.web

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout

import com.syrefen.intent.viewIntent
import com.syrefen.view.hideKeyboard
import android.util.TypedValue
import androidx.core.view.isInvisible
import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.services.web.PresentationStyle
import com.allenex.syrefen.ui.common.view.ErrorView
import com.allenex.syrefen.ui.common.widget.NavigationPresenter
import com.allenex.syrefen.ui.screen.ViewLifecycleListener
import com.allenex.syrefen.ui.screen.back.BackPressHandler
import com.allenex.syrefen.ui.screen.navigation.NavigationHost
import com.allenex.syrefen.ui.screens.results.callbacks.ActivityResultListener
import com.allenex.syrefen.ui.screens.results.callbacks.ActivityResultReceiver
import com.allenex.syrefen.utils.keyboard.KeyboardHeightObservable
import com.allenex.syrefen.web.js.JsAlerts
import com.allenex.syrefen.web.js.JsAnalytics
import com.allenex.syrefen.web.js.JsAuthenticator
import com.allenex.syrefen.web.js.JsBridge
import com.allenex.syrefen.web.js.JsContentManager
import com.allenex.syrefen.web.js.JsDataProvider
import com.allenex.syrefen.web.js.JsImagePicker
import com.allenex.syrefen.web.js.JsNavigation
import com.allenex.syrefen.web.js.JsPresentationStyle
import com.allenex.syrefen.web.js.JsToolbar
import com.allenex.syrefen.web.js.JsViewCallbacks


class WebView @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface") constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
) :
  ConstraintLayout(
    ContextThemeWrapper(
      context,
      R.style.Syrefen_Theme_Network,
    ),
    attrs,
    defStyleAttr,
  ), WebPageView, LinkWebViewClient.Listener, BackPressHandler, ViewLifecycleListener,
  ActivityResultReceiver, ActivityResultListener {

  /**
   * Holds subscriptions made on attach; it is cleared rather than disposed on detach, so a later
   * re-attach can add to it again.
   */
  private val disposables = io.reactivex.disposables.CompositeDisposable()
  private val linkWebViewClient: LinkWebViewClient
  /**
   * Bridges registered on the page, which also receive the lifecycle and result events forwarded
   * below; null until setup succeeds.
   */
  private var jsInterfaces: List<JsBridge>? = null

  /**
   * The page's pending camera request, kept from asking the activity for the permission until its
   * result arrives.
   */
  private var permissionRequest: PermissionRequest? = null
  /**
   * Callback of the page's latest file chooser, answered when the REQUEST_FILE_CHOOSER result
   * comes back.
   */
  private var fileChooserCallback: ValueCallback<Array<Uri>>? = null

  /**
   * Stays false until the presenter reports content ready; until then the browser's own progress
   * reports are ignored.
   */
  private var contentReady = false

  /**
   * Declared, like the other fields that setup assigns, above the init block: Kotlin runs
   * initializers in textual order, so an initializer placed after init would reset what setup
   * stored. Null means setup failed.
   */
  private var webView: android.webkit.WebView? = null

  /**
   * Read by back handling and, through a lambda, by the presentation-style bridge, so a change
   * made after construction reaches both.
   */
  var style = PresentationStyle.DEFAULT

  /**
   * Lets bridges close, reload or open the menu through the presenter, which is read only when a
   * bridge calls, after it has been assigned.
   */
  private val jsCallbacks = object : JsViewCallbacks {
    override fun close() = presenter.goBack()

    override fun reload() = presenter.reload()

    override fun openMenu() = presenter.openMenu()
  }

  init {
    fitsSystemWindows = true
    // Resolves the theme's windowBackground attribute to a resource id and uses it as this
    // layout's background.
    setBackgroundResource(TypedValue().also { getContext().theme.resolveAttribute(android.R.attr.windowBackground, it, true) }.resourceId)

    inflate(getContext(), R.layout.v_web, this)

    // Passes the constructor's context rather than the themed getContext(), so the browser and the
    // bridges are built without the wrapper theme.
    linkWebViewClient = LinkWebViewClient(getContext()).configure(context)

    // Retry hides the error view and hands control to the presenter; setLoadingProgress also hides
    // it once loading resumes.
    findViewById<ErrorView>(R.id.webErrorView).setRefreshButtonOnClickListener {
      findViewById<ErrorView>(R.id.webErrorView).visibility = View.GONE
      presenter.retry()
    }
  }

  /**
   * Builds the browser, wires this client and a chrome client to it, registers the JS bridges and
   * places the browser in the container. On any throw it only logs, leaving webView and
   * jsInterfaces null.
   */
  private fun LinkWebViewClient.configure(context: Context): LinkWebViewClient {
    setListener(this@WebView)

    try {
      android.webkit.WebView.setWebContentsDebuggingEnabled(false)

      val webView = android.webkit.WebView(context)

      with(webView.settings) {
        allowFileAccess = true
        allowFileAccessFromFileURLs = false
        allowUniversalAccessFromFileURLs = false
        allowContentAccess = true
        javaScriptEnabled = true
        domStorageEnabled = true
        mediaPlaybackRequiresUserGesture = false
        // Pages see the default agent string followed by " webview".
        userAgentString += " webview"
      }

      with(webView) {
        webViewClient = this@configure

        webChromeClient = object : WebChromeClient() {
          // Only requests that include video capture are kept and turned into a camera permission
          // request to the hosting activity; others get no answer here. The result arrives through
          // onRequestPermissionsResult.
          override fun onPermissionRequest(request: PermissionRequest) {
            val cameraPermission = PermissionRequest.RESOURCE_VIDEO_CAPTURE

            with(request.resources) {
              if (contains(cameraPermission)) {
                this@WebView.permissionRequest = request
                NavigationHost.from(context).activity
                  .requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
              }
            }
          }

          override fun onPermissionRequestCanceled(request: PermissionRequest) {
            this@WebView.permissionRequest = null
          }

          override fun onProgressChanged(view: android.webkit.WebView, newProgress: Int) {
            // newProgress is already on a 0 to 100 scale, so it goes to the bar unchanged.
            if (!contentReady) return

            this@WebView.findViewById<ProgressBar>(R.id.webProgressView).apply {
              progress = newProgress
            }
          }

          override fun onShowFileChooser(
            webView: android.webkit.WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams,
          ): Boolean {
            // Stored so onActivityResult can answer it; if launching the chooser throws, the page
            // gets null at once, which ends the pick with nothing chosen. Returning true tells the
            // browser this callback will be answered.
            fileChooserCallback = filePathCallback

            try {
              NavigationHost.from(context).activity.startActivityForResult(
                fileChooserParams.createIntent(),
                REQUEST_FILE_CHOOSER,
              )
            } catch (e: Throwable) {
              filePathCallback.onReceiveValue(null)
            }

            return true
          }
        }

        // Downloads leave the app: the URL goes out as a view intent, and a missing handler or any
        // other failure is only logged.
        setDownloadListener { url, _, _, _, _ ->
          try {
            val intent = viewIntent(url)
            context.startActivity(intent)
          } catch (e: Throwable) {
            Logger.e("WebView", "Cannot open download link $url", e)
          }
        }
      }

      // Each bridge is exposed to page scripts under its getName(), and removeJsInterfaces uses
      // the same names to unregister them.
      val jsBridges = listOf(
        JsAlerts(context, webView),
        JsAuthenticator(webView, jsCallbacks),
        JsContentManager(),
        JsDataProvider(),
        JsNavigation(context, jsCallbacks),
        JsToolbar(webView, findViewById(R.id.webToolbar)),
        JsImagePicker(context, webView),
        JsPresentationStyle(context) { style },
        JsAnalytics(),
      )

      jsBridges.forEach { webView.addJavascriptInterface(it, it.getName()) }

      jsInterfaces = jsBridges

      // Index 0 places the browser first in the container, so later children draw over it.
      findViewById<FrameLayout>(R.id.webViewContainer).addView(
        webView,
        0,
        ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
      )

      this@WebView.webView = webView
    } catch (e: Throwable) {
      Logger.e("WebView", "Cannot create WebView object", e)
    }

    return this
  }

  /**
   * Disposes each bridge, then unregisters it by name; does nothing when setup failed, since
   * jsInterfaces is then null.
   */
  private fun removeJsInterfaces() {
    jsInterfaces?.forEach {
      it.dispose()
      webView?.removeJavascriptInterface(it.getName())
    }
  }

  lateinit var presenter: WebViewPresenter

  override fun onContentReady() {
    contentReady = true
  }

  override fun setTitle2(title: String?) {
    findViewById<WebToolbar>(R.id.webToolbar).setTitle(title)
  }

  override fun loadUrl(uri: Uri) {
    webView?.loadUrl(uri.toString())
  }

  /**
   * Expects a fraction: 0.42 becomes 42 on the bar. Also undoes showError by making the browser
   * visible and hiding the error view.
   */
  override fun setLoadingProgress(progress: Float) {
    webView?.visibility = View.VISIBLE
    findViewById<ProgressBar>(R.id.webProgressView)
      .apply {
        setProgress((progress * 100).toInt())
      }
      .visibility = View.VISIBLE
    findViewById<ErrorView>(R.id.webErrorView).visibility = View.GONE
  }

  override fun hideProgress() {
    findViewById<ProgressBar>(R.id.webProgressView).visibility = View.GONE
  }

  override fun showError() {
    // Blanks the failed page, then hides the browser as INVISIBLE, so it keeps its layout space
    // while the error view shows.
    webView?.loadUrl("about:blank")
    webView?.let { it.isInvisible = true }
    findViewById<ErrorView>(R.id.webErrorView).visibility = View.VISIBLE
  }

  override fun hideKeyboard() {
    focusedChild.hideKeyboard()
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()

    // presenter is lateinit, so it must be assigned before the view is attached, or this line
    // throws.
    presenter.attachView(this)

    // Watches keyboard height over the browser container while attached; the subscription ends in
    // onDetachedFromWindow.
    disposables.add(
      findViewById<FrameLayout>(R.id.webViewContainer)
        .let(::KeyboardHeightObservable)
        .observeHeight
        .subscribe()
    )
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()

    // Subscriptions end before the presenter lets go of the view.
    disposables.clear()
    presenter.detachView()
  }

  /**
   * Both start-button variants show and enable the button; they differ only in the icon and in
   * whether a tap opens the menu or goes back.
   */
  override fun showMenuButton() {
    findViewById<WebToolbar>(R.id.webToolbar).apply {
      setStartButtonVisible(true)
      setStartButtonEnabled(true)
      setStartButtonImage(R.drawable.toolbar_menu_icon)
      setStartButtonClickListener {
        presenter.openMenu()
      }
    }
  }

  override fun showBackButton() {
    findViewById<WebToolbar>(R.id.webToolbar).apply {
      setStartButtonVisible(true)
      setStartButtonEnabled(true)
      setStartButtonImage(R.drawable.icon_back_24)
      setStartButtonClickListener {
        presenter.goBack()
      }
    }
  }

  fun setLinksBehaviour(linksBehaviour: LinksBehaviour) {
    linkWebViewClient.setLinksBehaviour(linksBehaviour)
  }

  fun setNavigationPresenter(presenter: NavigationPresenter) {
    findViewById<WebToolbar>(R.id.webToolbar).setPresenter(presenter)
  }

  /**
   * Called by the link client: finishing or failing a page hides the progress bar, and a failure
   * also swaps the page for the error view.
   */
  override fun onPageFinished(view: android.webkit.WebView, url: String) {
    hideProgress()
  }

  override fun onReceivedError(view: android.webkit.WebView, errorCode: Int, description: String, failingUrl: String) {
    hideProgress()
    showError()
  }

  /**
   * Without a browser the only path is the dialog, and neither the presenter nor the bridges are
   * told that the view appeared.
   */
  override fun onViewAppeared() {
    if (webView == null) {
      showWebViewDisabledDialog()
      return
    }

    webView?.onResume()
    presenter.onViewAppeared()
    jsInterfaces?.forEach { it.onViewAppeared() }
  }

  override fun onViewDisappeared() {
    // Pauses the browser and tells each bridge; nothing here reaches the presenter.
    webView?.onPause()
    jsInterfaces?.forEach { it.onViewDisappeared() }
  }

  override fun onViewDestroyed() {
    // Bridges are removed while the browser still exists, because destroy() ends it.
    removeJsInterfaces()
    webView?.destroy()
  }

  override fun onBackPressed(): Boolean {
    // Back from any other page (its start button is the menu) is the activity's: to the menu from
    // a page of the menu's own, else to the screen below.
    if (style != PresentationStyle.MODAL) return false
    findViewById<WebToolbar>(R.id.webToolbar).handleBackPress()
    // A modal page consumes the back press and leaves the decision to the toolbar.
    return true
  }

  /**
   * Not cancelable, so the user must press OK, which sends the presenter back.
   */
  private fun showWebViewDisabledDialog() {
    AlertDialog.Builder(context)
      .setMessage(R.string.error_webview_disabled)
      .setPositiveButton(R.string.common_ok) { _: DialogInterface, _: Int ->
        presenter.goBack()
      }
      .setCancelable(false)
      .show()
  }

  /**
   * An empty result answers neither grant nor deny. If CAMERA is not among the permissions,
   * indexOf gives -1, getOrNull(-1) gives null, and the page is denied.
   */
  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    if (requestCode == REQUEST_CAMERA_PERMISSION) {
      if (grantResults.isNotEmpty()) {
        val permissionIndex = permissions.indexOf(Manifest.permission.CAMERA)

        if (grantResults.getOrNull(permissionIndex) == PERMISSION_GRANTED) {
          permissionRequest?.grant(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
        } else {
          permissionRequest?.deny()
        }
      }
    } else {
      // Any other request code goes to every bridge.
      jsInterfaces?.forEach { it.onRequestPermissionsResult(requestCode, permissions, grantResults) }
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    if (requestCode == REQUEST_FILE_CHOOSER) {
      // parseResult turns the chooser's result into the URI array the page expects, or null when
      // nothing was picked.
      fileChooserCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
    } else {
      jsInterfaces?.forEach { it.onActivityResult(requestCode, resultCode, data) }
    }
  }

  companion object {
    /**
     * These two codes route results to the file chooser and the camera request; every other code
     * is forwarded to the bridges.
     */
    private const val REQUEST_FILE_CHOOSER = 2000
    private const val REQUEST_CAMERA_PERMISSION = 20
  }
}
