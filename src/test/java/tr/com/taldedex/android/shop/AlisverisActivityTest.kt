/*
 * Drives AlisverisActivity's WebView under Robolectric. A guest gets the given URL with no extra
 * headers and the screen's own user agent. A logged-in member gets the shop root with the member's
 * e-commerce token in an AuthToken header. The second test checks that the cart link sends a guest
 * to login, that after login and a resume the cart loads with the token, that a link to another
 * host drops the header, and that back goes back in the page before it finishes the screen.
 */
package tr.com.taldedex.android.shop

import android.content.Intent
import android.webkit.WebView
import io.reactivex.disposables.Disposable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tr.com.taldedex.android.R
import tr.com.taldedex.android.TestSupport
import tr.com.taldedex.android.TestSupport.call
import tr.com.taldedex.android.TestSupport.waitUntil
import tr.com.taldedex.android.data.network.NetworkApi
import tr.com.taldedex.android.ui.alisveris.AlisverisActivity
import tr.com.taldedex.android.ui.uyelik.girisYap.GirisYapActivity

@RunWith(RobolectricTestRunner::class)
class AlisverisActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * setup takes the activity through create, start and resume; the url extra is added only when
     * one is given.
     */
    private fun open(url: String? = null) = Robolectric.buildActivity(AlisverisActivity::class.java, Intent(app, AlisverisActivity::class.java).apply { if (url != null) putExtra("url", url) }).setup()

    private fun web(activity: AlisverisActivity) = activity.findViewById<WebView>(R.id.webView)

    /** The member's e-commerce token as the stand-in issued it */
    private fun issuedToken() = TestSupport.server.user("05321112233")!!["eticaretToken"].asString

    @Test
    fun opensTheGivenPageForAGuestAndTheShopWithTheTokenForAMember() {
        TestSupport.online()
        call<List<Disposable>> { cb -> NetworkApi.runAllRequests(cb) }
        val guest = web(open("https://www.store.example/akulu-vidalama-makinesi-18v").get())
        assertEquals("https://www.store.example/akulu-vidalama-makinesi-18v", shadowOf(guest).lastLoadedUrl)
        assertEquals(emptyMap<String, String>(), shadowOf(guest).lastAdditionalHttpHeaders)
        assertEquals("ExampleVendorAndroid", guest.settings.userAgentString)

        Shop.loginAyse()
        val member = web(open().get())
        // The member's page is loaded later than the guest's, so the test waits for a loaded URL
        // before checking it.
        waitUntil { shadowOf(member).lastLoadedUrl != null }
        assertEquals("https://www.store.example", shadowOf(member).lastLoadedUrl)
        assertEquals(mapOf("AuthToken" to issuedToken()), shadowOf(member).lastAdditionalHttpHeaders)
    }

    @Test
    fun cartLinkForAGuestOpensLoginAndReturnsThereWithTheTokenAndBackGoesBackInThePage() {
        TestSupport.online()
        call<List<Disposable>> { cb -> NetworkApi.runAllRequests(cb) }
        val controller = open()
        val activity = controller.get()
        val page = web(activity)
        val client = shadowOf(page).webViewClient
        // true means the screen handled the cart link itself, by starting login, instead of
        // letting the WebView load it.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://www.store.example/sepet"))
        assertEquals(GirisYapActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        Shop.loginAyse()
        // After pause and resume, with the token now stored, the page loads the cart it was headed
        // to.
        controller.pause().resume()
        waitUntil { shadowOf(page).lastLoadedUrl == "https://www.store.example/sepet" }
        assertEquals(mapOf("AuthToken" to issuedToken()), shadowOf(page).lastAdditionalHttpHeaders)
        assertTrue(client.shouldOverrideUrlLoading(page, "https://www.vitrin.example/yaz"))
        // A link to another host is loaded with empty headers, so the token is not sent to that
        // site.
        assertEquals(emptyMap<String, String>(), shadowOf(page).lastAdditionalHttpHeaders)

        // With a back history, back steps back once in the page and keeps the screen open; without
        // one, back finishes the screen.
        shadowOf(page).setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, shadowOf(page).goBackInvocations)
        assertFalse(activity.isFinishing)
        shadowOf(page).setCanGoBack(false)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
