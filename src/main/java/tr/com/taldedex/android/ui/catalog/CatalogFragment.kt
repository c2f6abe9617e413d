/*
 * Shows the shop's catalog page inside a WebView and decides where each link from it opens. When
 * the view is ready, the WebView gets the chrome and navigation clients below, turns on JavaScript
 * and zoom, and loads the catalog address. Every URL the page tries to load passes through the
 * navigation client. Catalog and store-insert pages stay in the WebView, and any other non-empty
 * URL goes to the shopping activity as its "url" extra.
 */
package tr.com.taldedex.android.ui.catalog

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import tr.com.taldedex.android.R
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.mvp.BaseFragment
import tr.com.taldedex.android.ui.alisveris.AlisverisActivity

class CatalogFragment : BaseFragment() {

    private val catalogUrl: String = "https://www.store.example/katalog"

    companion object {
        fun newInstance(): CatalogFragment {
            return CatalogFragment()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewReady() {
        requireView().findViewById<WebView>(ViewIds.webView).apply {
            // Clearing the cache first makes each opening fetch the catalog again instead of
            // reading the WebView's stored copy.
            clearCache(true)
            webChromeClient = CatalogChromeClient()
            webViewClient = CatalogWebViewClient()
            settings.javaScriptEnabled = true
            settings.setSupportZoom(true)
            loadUrl(catalogUrl)
        }
    }

    override fun clearViewCache() {}
    override fun releaseResources() {}

    override fun getLayoutId(): Int { return R.layout.fragment_katalog }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    private inner class CatalogChromeClient : WebChromeClient()

    private inner class CatalogWebViewClient : WebViewClient() {

        // catalog pages stay in the WebView, every other link opens the shopping screen
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // A null or empty URL skips the check and falls through to false, so the WebView loads
            // it itself.
            if (!url.isNullOrEmpty()) {
                Log.e("katalog", url)

                val uri = Uri.parse(url)
                val isShopHost = uri.host.equals("www.store.example", ignoreCase = true)
                val path = uri.path ?: ""

                if (!(isShopHost && path.startsWith("/data/storeinsert/"))) {
                    if (!(isShopHost && path.startsWith("/katalog/"))) {
                        val i = Intent(activity!!, AlisverisActivity::class.java)
                        i.putExtra("url", url)
                        startActivity(i)

                        return true
                    }
                }
            }

            return false
        }
    }
}
