/*
 * Shows the store website in a WebView. onCreate takes the start page from the "url" intent extra,
 * clears cookies and cache, and installs the clients. onResume fetches a token once an account
 * exists, then loads baseUrl. WebClient routes every link through loadPage so the header rule
 * applies, but sends a logged-out user to the login screen for cart or login pages. The blocked
 * page is kept in baseUrl and loaded again on the next onResume.
 */
package tr.com.taldedex.android.ui.alisveris

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlinx.android.synthetic.main.activity_alisveris.*
import tr.com.taldedex.android.R
import tr.com.taldedex.android.mvp.BaseActivity
import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.common.SessionManager
import tr.com.taldedex.android.data.network.NetworkApi
import tr.com.taldedex.android.data.network.model.ApiResponse
import tr.com.taldedex.android.data.network.model.EticaretToken
import tr.com.taldedex.android.utils.LoginHelper
import java.util.HashMap

class AlisverisActivity : BaseActivity() {
    private val storeUrl: String = "https://www.store.example"
    /**
     * The page loaded on every onResume. WebClient replaces it with a blocked cart or login URL,
     * so that page opens when the user comes back from logging in.
     */
    private var baseUrl: String = storeUrl
    /**
     * Empty means no token has been fetched yet. onResume only asks for one while it is empty, so
     * each activity instance requests it at most once after an account exists.
     */
    private var authToken: String = ""

    private inner class WebClient : WebViewClient() {
        /**
         * Every non-empty URL is loaded again through loadPage instead of by the WebView itself,
         * so each navigation follows the same header rule.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (url.isNullOrEmpty()) return false
            // Cart and login pages need a session: remember the target and open the login screen instead
            if (!SessionManager.isLoggedIn() && (url.contains("/sepet") || url.contains("/giris") || url.contains("/giris?type=kayit") || url.contains("giris?returnUrl=%2Fsepet"))) {
                baseUrl = url
                LoginHelper.openLogin(SessionManager.getAccount(), this@AlisverisActivity)
                // Returning true stops the WebView loading the page without a session.
                return true
            }
            loadPage(url)
            return true
        }
    }

    /**
     * From API 22, the asynchronous CookieManager calls are used and flushed to storage. Older
     * versions need a CookieSyncManager around the removal.
     */
    private fun clearCookies(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
        } else {
            val cookieSyncMngr = CookieSyncManager.createInstance(context)
            cookieSyncMngr.startSync()
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookie()
            cookieManager.removeSessionCookie()
            cookieSyncMngr.stopSync()
            cookieSyncMngr.sync()
        }
    }

    private inner class ChromeClient : WebChromeClient()

    private fun isStoreUrl(url: String): Boolean {
        val target = Uri.parse(url)
        val storeHost = Uri.parse(storeUrl).host ?: return false
        return "https".equals(target.scheme, ignoreCase = true) &&
                storeHost.equals(target.host, ignoreCase = true)
    }

    private fun loadPage(url: String) {
        val extraHeaders = HashMap<String, String>()
        // The header is added only when a token exists and the URL is an https address on the
        // store host.
        if (authToken.isNotEmpty() && isStoreUrl(url)) extraHeaders["AuthToken"] = authToken
        webView.loadUrl(url, extraHeaders)
    }

    /**
     * Back steps through the WebView history before it leaves the activity.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val url: String? = intent.getStringExtra("url")
        if (!url.isNullOrEmpty()) baseUrl = url

        // Cookies and cache are cleared before the first load, so the site starts without an
        // earlier session.
        clearCookies(this)

        webView.clearCache(true)
        webView.webChromeClient = ChromeClient()
        webView.webViewClient = WebClient()
        webView.settings.javaScriptEnabled = true
        webView.settings.userAgentString = "ExampleVendorAndroid"
    }

    override fun onResume() {
        super.onResume()

        val account = SessionManager.getAccount()
        // With an account but no token, the page loads only inside the callback, after the token
        // request ends.
        if (account != null && authToken.isEmpty()) {
            NetworkApi.fetchEticaretToken(object : ApiCallback<ApiResponse<EticaretToken>> {
                override fun onSuccess(data: ApiResponse<EticaretToken>) {
                    val result = data.data
                    if (null != result && null != result.token)
                        // The page still loads without a token, just without the header.
                        authToken = result.token!!
                    loadPage(baseUrl)
                }

                override fun onError(message: String) {
                }
            })
        } else {
            loadPage(baseUrl)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_alisveris
    }
}
