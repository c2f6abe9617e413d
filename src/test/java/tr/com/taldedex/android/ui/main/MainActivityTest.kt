/*
 * Covers MainActivity's outer shell: the popup banner, the about pages on first start, toolbar
 * titles and back handling, and the drawer actions for share, privacy and logout. restart closes
 * everything and starts again with popupSeen set to false, then waits for home and settles so the
 * popup request has been answered before any check. The stored last popup id is set back to 0
 * before a restart that must show the same popup again. popupShown reads the layout's own
 * visibility flag.
 */
package tr.com.taldedex.android.ui.main

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.synnapps.carouselview.CarouselView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tr.com.taldedex.android.TestSupport
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.common.SessionManager
import tr.com.taldedex.android.core.localcache.LocalCache
import tr.com.taldedex.android.ui.main.StartSupport.homeLoaded
import tr.com.taldedex.android.ui.main.StartSupport.shown

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @After fun close() = StartSupport.closeAll()

    private fun MainActivity.view(id: Int): View = findViewById(id)
    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun MainActivity.popupShown() = view(ViewIds.popupBannerLayout).visibility == View.VISIBLE

    /** A later start of the app, the popup request answered */
    private fun restart(): MainActivity {
        StartSupport.closeAll()
        // Waits for home and settles before returning the activity.
        return StartSupport.startApp(popupSeen = false).also { TestSupport.waitUntil { it.homeLoaded() }; StartSupport.settle() }
    }

    @Test
    fun popupShowsOncePerIdClosesByItsButtonOrBackAndOpensItsLink() {
        TestSupport.online()
        var main = restart()
        assertTrue(main.popupShown())
        main.view(ViewIds.popupCloseButton).performClick()
        assertFalse(main.popupShown())
        // A restart without resetting the stored id shows no popup, so the seen id survives a
        // restart.
        assertFalse(restart().popupShown())

        // Setting the stored id back to 0 makes the served popup count as unseen.
        LocalCache.setLastPopupId(0)
        main = restart()
        main.onBackPressed()
        // Back closes the popup and is used up by that, so the activity does not finish.
        assertFalse(main.popupShown() || main.isFinishing)

        LocalCache.setLastPopupId(0)
        main = restart()
        main.view(ViewIds.popupAdImageView).performClick()
        assertFalse(main.popupShown())
        // Tapping the picture closes the popup and opens its link through the "url" extra.
        assertEquals("https://www.store.example/kampanyalar/boya", shadowOf(main).nextStartedActivity.getStringExtra("url"))
    }

    @Test
    fun firstStartShowsTheAboutPagesThenHomeWithThePopup() {
        TestSupport.online()
        val main = StartSupport.startApp(firstStart = true)
        // Waits until the about carousel has its three pages.
        TestSupport.waitUntil { main.shown("uygulamahakkinda")?.view?.findViewById<CarouselView>(ViewIds.carouselView)?.pageCount == 3 }
        // The flag is cleared once the pages are shown, so later starts skip them.
        assertFalse(LocalCache.shouldShowAbout())
        // the pages move on by themselves; after the last one the home screen and the popup follow
        TestSupport.waitUntil { StartSupport.passTime(500); main.homeLoaded() && main.popupShown() }

        // from the drawer the pages stay until the user leaves
        main.onBackPressed()
        main.view(ViewIds.drawer_uygulamahakkinda).performClick()
        // 20 seconds pass here. Pages opened from the drawer do not move on to home.
        StartSupport.passTime(20000)
        assertTrue(main.shown("uygulamahakkinda") != null)
        assertEquals("Uygulama Hakkında", main.text(ViewIds.toolbar_title))
        // The toolbar's lower border is hidden on this page.
        assertEquals(View.GONE, main.view(ViewIds.toolbar_lower_border).visibility)
    }

    @Test
    fun toolbarGreetsTitlesSectionsAndBackReturnsHomeThenLeaves() {
        TestSupport.online()
        StartSupport.storeMemberToken()
        val main = StartSupport.startApp()
        TestSupport.waitUntil { main.homeLoaded() }
        // The greeting puts the member's name on a second line.
        assertEquals("Merhaba\nAyşe", main.text(ViewIds.loggedIn_welcome_text))
        main.view(ViewIds.drawer_kampanyalar).performClick()
        StartSupport.settle()
        // Inside a section, the title and back button take the greeting's place.
        assertTrue(main.view(ViewIds.toolbar_title).isShown && main.view(ViewIds.backButton).isShown && !main.view(ViewIds.loggedIn_welcome_text).isShown)
        assertEquals("Kampanyalar", main.text(ViewIds.toolbar_title))
        main.onBackPressed()
        StartSupport.settle()
        // Back from a section returns home instead of closing the app.
        assertTrue(main.shown("anasayfa") != null && main.view(ViewIds.loggedIn_welcome_text).isShown && !main.view(ViewIds.backButton).isShown)

        main.view(ViewIds.drawer_hesabim).performClick()
        StartSupport.settle()
        assertEquals("Hesabım", main.text(ViewIds.toolbar_title))
        // The toolbar's back button does the same as system back.
        main.view(ViewIds.backButton).performClick()
        StartSupport.settle()
        assertTrue(main.shown("anasayfa") != null && !main.view(ViewIds.toolbar_title).isShown)
        main.onBackPressed()
        // Back on home finishes the activity.
        assertTrue(main.isFinishing)
    }

    @Test
    fun shareSharesTheAppPrivacyOpensItsPageAndLogoutClearsTheSession() {
        TestSupport.online()
        StartSupport.storeMemberToken()
        val main = StartSupport.startApp()
        TestSupport.waitUntil { main.homeLoaded() }
        main.view(ViewIds.drawer_uygulamayipaylas).performClick()
        val share = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // The shared text ends with the app's package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(main.packageName))

        // the privacy page needs only its own address
        SessionManager.saveSettings(SessionManager.getAppSettings()!!.copy(phoneForCall = null))
        // With the phone setting cleared, the privacy page still opens from its own address.
        main.view(ViewIds.drawer_kullanimvegizlilik).performClick()
        assertEquals("https://www.store.example/mobil/gizlilik-ve-kullanim", shadowOf(main).nextStartedActivity.getStringExtra("url"))

        // Moving to favorites first means the logout starts away from home, and the checks below
        // expect home afterwards.
        main.view(ViewIds.drawer_favorilerim).performClick()
        StartSupport.settle()
        main.view(ViewIds.drawer_cikis).performClick()
        StartSupport.settle()
        assertNull(SessionManager.getAccount())
        assertNull(SessionManager.getAccessToken())
        // Logout must clear the account, the access token and the cached token.
        assertNull(LocalCache.getToken())
        assertTrue(main.shown("anasayfa") != null && main.view(ViewIds.toolbar_image).isShown)
        assertEquals(View.VISIBLE, main.view(ViewIds.notLoggedInDrawerLayout).visibility)
        // After logout only the guest drawer layout is visible.
        assertEquals(View.GONE, main.view(ViewIds.loggedInDrawerLayout).visibility)
    }
}
