/*
 * Covers what the main screen shows after a start: a guest's logo, drawer and bottom navigation, a
 * member's greeting, the fallback to guest when no member token survives, and the offline splash.
 * Most tests start through StartSupport.startApp and wait until the home fragment's data view is
 * visible. After each test, closeAll ends the started activities and the home state but leaves
 * SessionManager's account and login flag as they are.
 */
package tr.com.taldedex.android.ui.main

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tr.com.taldedex.android.R
import tr.com.taldedex.android.TestSupport
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.common.SessionManager
import tr.com.taldedex.android.ui.main.StartSupport.homeLoaded
import tr.com.taldedex.android.ui.main.StartSupport.startApp
import tr.com.taldedex.android.ui.splash.SplashActivity

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @After fun close() = StartSupport.closeAll()

    /**
     * isShown needs the view and every ancestor visible, unlike the plain visibility checks of the
     * drawer layouts below.
     */
    private fun MainActivity.shown(id: Int) = findViewById<View>(id).isShown

    @Test
    fun guestStartOpensMainWithLogoHomeGuestDrawerAndBottomNavigation() {
        TestSupport.online()
        val main = startApp()
        TestSupport.waitUntil { main.homeLoaded() }
        assertTrue(main.shown(ViewIds.toolbar_image))
        assertTrue(main.findViewById<View>(ViewIds.notLoggedInDrawerLayout).visibility == View.VISIBLE)
        assertTrue(main.findViewById<View>(ViewIds.loggedInDrawerLayout).visibility == View.GONE)
        val nav = main.findViewById<BottomNavigationView>(ViewIds.bottom_navigation_view)
        assertEquals(5, nav.menu.size())
        // The shopping item is the one selected when the main screen opens.
        assertEquals(R.id.bottom_navigation_alisveris, nav.selectedItemId)
    }

    @Test
    fun memberStartGreetsByFirstNameWithMemberDrawer() {
        TestSupport.online()
        StartSupport.storeMemberToken()
        val main = startApp()
        TestSupport.waitUntil { main.homeLoaded() }
        // The greeting and the first name sit on two lines of one TextView.
        assertEquals("Merhaba\nAyşe", main.findViewById<TextView>(ViewIds.loggedIn_welcome_text).text.toString())
        assertTrue(main.shown(ViewIds.loggedIn_welcome_text))
        assertTrue(main.findViewById<View>(ViewIds.loggedInDrawerLayout).visibility == View.VISIBLE)
        assertTrue(main.findViewById<View>(ViewIds.notLoggedInDrawerLayout).visibility == View.GONE)
    }

    @Test
    fun startWithoutAMemberTokenOpensAsGuest() {
        TestSupport.online()
        StartSupport.signIn()
        val account = SessionManager.getAccount()
        // the stored token is dropped by a start with the server unreachable
        TestSupport.offline()
        val splash = StartSupport.launch(SplashActivity::class.java)
        // The splash is run alone and only until it finishes; the next start is online again.
        TestSupport.waitUntil { splash.isFinishing }
        TestSupport.online()
        var main = startApp()
        TestSupport.waitUntil { main.homeLoaded() }
        assertTrue(main.findViewById<View>(ViewIds.notLoggedInDrawerLayout).visibility == View.VISIBLE)
        // a login by e-mail code leaves the account with no member token stored
        StartSupport.closeAll()
        // closeAll leaves SessionManager untouched, so the next start finds only the saved account
        // and the login flag, with no member token.
        SessionManager.saveAccount(account)
        SessionManager.setLoggedIn(true)
        main = startApp()
        TestSupport.waitUntil { main.homeLoaded() }
        assertTrue(main.findViewById<View>(ViewIds.notLoggedInDrawerLayout).visibility == View.VISIBLE)
        // The start clears the login flag when it finds no member token.
        assertEquals(false, SessionManager.isLoggedIn())
    }

    @Test
    fun offlineSplashShowsItsToastAndCloses() {
        TestSupport.offline()
        val splash = StartSupport.launch(SplashActivity::class.java)
        TestSupport.waitUntil { splash.isFinishing }
        assertEquals("Vitrin uygulaması internet olmadan çalışmaz.", ShadowToast.getTextOfLatestToast())
        // No screen follows the splash when offline.
        assertEquals(null, shadowOf(splash).nextStartedActivity)
    }
}
