/*
 * Opens the catalogue section from the bottom navigation and checks what its WebView loads and how
 * its client treats links. The client is called directly with URLs. Catalogue pages and image
 * files stay inside the WebView, and other shop links are handed to a new activity through a "url"
 * extra.
 */
package tr.com.taldedex.android.ui.catalog

import android.webkit.WebView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tr.com.taldedex.android.R
import tr.com.taldedex.android.TestSupport
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.ui.main.StartSupport
import tr.com.taldedex.android.ui.main.StartSupport.shown

@RunWith(RobolectricTestRunner::class)
class CatalogTest {
    @After fun close() = StartSupport.closeAll()

    @Test
    fun catalogueLoadsInTheWebViewAndLinksLeavingItOpenTheWebShop() {
        TestSupport.online()
        val main = StartSupport.startApp()
        // Setting selectedItemId triggers the navigation listener the way a tap would.
        main.findViewById<BottomNavigationView>(ViewIds.bottom_navigation_view).selectedItemId = R.id.bottom_navigation_katalog
        TestSupport.waitUntil { main.shown("katalog") != null }
        val web = main.shown("katalog")!!.requireView().findViewById<WebView>(ViewIds.webView)
        assertEquals("https://www.store.example/katalog", shadowOf(web).lastLoadedUrl)
        val client = shadowOf(web).webViewClient
        // false means the WebView loads the URL itself. Both another catalogue page and an image
        // file under the data path stay inside it.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://www.store.example/katalog/2"))
        assertFalse(client.shouldOverrideUrlLoading(web, "https://www.store.example/data/storeinsert/sayfa-3.jpg"))
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.store.example/urun/darbeli-matkap"))
        // Returning true for the product link also started an activity that carries the link.
        assertEquals("https://www.store.example/urun/darbeli-matkap", shadowOf(main).nextStartedActivity.getStringExtra("url"))
    }
}
