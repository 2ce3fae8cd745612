/*
 * Builds the app's web screen through DefaultWebViewFactory inside a Robolectric
 * AppCompatActivity. It then checks what the loaded page receives and what the app does when the
 * page or the user acts. webPage wraps the activity in a context that answers one service name
 * with a NavigationHost, supplies an AuthNavigator whose sign-in completes at once, and passes
 * WebCallbacks that append "menu" and "close" to calls. It then shows the view and calls
 * onViewAppeared. The tests drive the page's JavaScript interfaces and the error view directly,
 * and calls records which callbacks fired and in what order. Koin is started with no modules
 * before each test and stopped after it.
 */
package com.allenex.syrefen.web

import android.app.Activity
import android.content.ContextWrapper
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.allenex.syrefen.auth.service.AuthNavigator
import com.allenex.syrefen.services.web.PresentationStyle
import com.allenex.syrefen.services.web.WebResource
import com.allenex.syrefen.ui.common.view.ErrorView
import com.allenex.syrefen.ui.common.widget.NavigationPresenter
import com.allenex.syrefen.ui.screen.navigation.NavigationHost
import com.allenex.syrefen.web.js.JsNavigation
import com.allenex.syrefen.web.js.JsPresentationStyle
import io.reactivex.Completable
import io.reactivex.Observable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class WebPageTest {

    /**
     * Both callbacks append here in the order they fire. A new test instance per test means each
     * test starts with an empty list.
     */
    private val calls = mutableListOf<String>()

    @Before
    fun setUp() {
        startKoin { }
    }

    @After
    fun tearDown() = stopKoin()

    private fun webPage(style: PresentationStyle): WebView {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The Material theme is set before the factory builds the view, so the view's widgets take
        // their attributes from it.
        activity.setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        // Only the name "syrefen.activity-service" is answered, with a NavigationHost pointing at
        // the activity. Every other name falls through to the wrapped activity.
        val context = object : ContextWrapper(activity) {
            override fun getSystemService(name: String): Any? =
                if (name == "syrefen.activity-service") object : NavigationHost { override val activity: Activity = activity }
                else super.getSystemService(name)
        }
        val auth = object : AuthNavigator {
            override fun signIn() = Completable.complete()
            override suspend fun awaitSignIn() {}
        }
        val events = object : WebCallbacks {
            override fun openMenu() { calls += "menu" }
            override fun close() { calls += "close" }
        }
        // The factory gets id 1001, the page URL and its "About" title, the style under test, a
        // NavigationPresenter fed a single 0, and the default link behaviour. The result is cast
        // to the app's own WebView class, not android.webkit.WebView.
        val view = DefaultWebViewFactory().createView(context, 1001L, WebResource("https://api.example/about.html", "About"),
            style, NavigationPresenter(context, Observable.just(0)), LinksBehaviour.DEFAULT, auth, events) as WebView
        activity.setContentView(view)
        // The view is attached by setContentView before it is told it appeared, and by the time
        // this returns the page URL checked in the tests has been requested.
        view.onViewAppeared()
        return view
    }

    /**
     * The platform web view is the first child of webViewContainer. The fully qualified name keeps
     * it apart from the app's WebView type.
     */
    private fun WebView.page() = findViewById<FrameLayout>(R.id.webViewContainer).getChildAt(0) as android.webkit.WebView

    @Test
    fun pageLoadsItsUrlAndItsScriptsReachTheApp() {
        val view = webPage(PresentationStyle.MODAL)
        val page = shadowOf(view.page())
        assertEquals("https://api.example/about.html", page.lastLoadedUrl)
        assertEquals("About", view.findViewById<WebToolbar>(R.id.webToolbar).title)

        // For a MODAL page, the script-side PresentationStyle interface reports 1.
        assertEquals(1, (page.getJavascriptInterface("PresentationStyle") as JsPresentationStyle).getStyle())
        (page.getJavascriptInterface("Navigation") as JsNavigation).openMenu()
        // Idling the main looper lets any work queued by the script's openMenu call reach
        // WebCallbacks before the back press and the check.
        ShadowLooper.idleMainLooper()

        // A modal page's back button closes it.
        assertEquals(true, view.onBackPressed())
        // The script's call comes first as "menu", then the modal back press adds "close".
        assertEquals(listOf("menu", "close"), calls)
    }

    @Test
    fun aFailedPageShowsTheErrorAndRetriesFromIt() {
        val view = webPage(PresentationStyle.DEFAULT)
        // The error is fed as the failing-load callback would report it: code -2, a description,
        // and the URL that failed.
        view.onReceivedError(view.page(), -2, "host lookup", "https://api.example/about.html")
        val error = view.findViewById<ErrorView>(R.id.webErrorView)
        assertEquals(View.VISIBLE, error.visibility)

        (error.getChildAt(2) as Button).performClick()
        // The button at child index 2 of ErrorView is the retry button, and clicking it requests
        // the same URL again.
        assertEquals("https://api.example/about.html", shadowOf(view.page()).lastLoadedUrl)
        // Back from a page that is not modal is the activity's, not its menu button's.
        assertEquals(false, view.onBackPressed())
        // Neither the error, its retry nor the back press fired a callback, so nothing was opened
        // or closed.
        assertEquals(emptyList<String>(), calls)
    }
}
