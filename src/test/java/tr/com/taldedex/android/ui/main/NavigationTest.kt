/*
 * Checks that each drawer entry and bottom-navigation item leads to its screen, for a guest and
 * for a member with a stored token. Every check goes through open. It taps, lets the looper and
 * requests settle, and names the result: the started activity's simple class name, the intent
 * action when no class is named, or else the tag of the one resumed short-tagged fragment.
 * Activities that open starts are launched through StartSupport, so the @After closeAll destroys
 * them along with the home state.
 */
package tr.com.taldedex.android.ui.main

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.Gravity
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tr.com.taldedex.android.R
import tr.com.taldedex.android.TestSupport
import tr.com.taldedex.android.ViewIds

/** Every drawer entry and bottom-navigation item opens its screen: its fragment shown or its activity started */
@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    /**
     * Runs after each test so the next one starts without the previous test's activities, home
     * fragment or cached home data.
     */
    @After fun close() = StartSupport.closeAll()

    /** Taps the view and answers what opened: the shown fragment's tag or the started activity, started in turn */
    private fun MainActivity.open(tap: () -> Unit): String {
        val before = supportFragmentManager.fragments.map { it.tag }.toSet()
        tap()
        StartSupport.settle()
        // Takes the next recorded start off the activity's queue, so a start read after an earlier
        // tap is not read again.
        val started: Intent? = shadowOf(this).nextStartedActivity
        if (started != null) {
            // Launching it runs the screen and records its controller for closeAll; an intent
            // without a component, such as the share chooser, is not launched.
            if (started.component != null) @Suppress("UNCHECKED_CAST") StartSupport.launch(Class.forName(started.component!!.className) as Class<Activity>, started)
            StartSupport.settle()
            // A class name ending in .GirisYapActivity gives GirisYapActivity; with no component
            // the action is answered, which is how the share entry yields ACTION_CHOOSER.
            return started.component?.shortClassName?.substringAfterLast('.') ?: started.action!!
        }
        // Only resumed fragments with a tag under 20 characters count, so a screen tag such as
        // kampanyalar passes; single() fails the test if none or more than one remain.
        return supportFragmentManager.fragments.filter { it.isResumed && it.tag != null && it.tag!!.length < 20 }.map { it.tag!! }.single()
    }

    private fun MainActivity.drawer(id: Int) = open { findViewById<View>(id).performClick() }

    @Test
    fun guestDrawerEntriesOpenTheirScreens() {
        TestSupport.online()
        val main = StartSupport.startApp()
        assertEquals("kampanyalar", main.drawer(ViewIds.drawer_kampanyalar))
        assertEquals("musterihizmetleri", main.drawer(ViewIds.drawer_musterihizmetleri))
        assertEquals("uygulamahakkinda", main.drawer(ViewIds.drawer_uygulamahakkinda))
        assertEquals("aletcantasi", main.drawer(ViewIds.drawer_aletcantasi))
        assertEquals("anasayfa", main.drawer(ViewIds.drawer_anasayfa))
        assertEquals("GirisYapActivity", main.drawer(ViewIds.drawer_girisyap))
        assertEquals("UyeOlActivity", main.drawer(ViewIds.drawer_uyeol))
        assertEquals(Intent.ACTION_CHOOSER, main.drawer(ViewIds.drawer_uygulamayipaylas))
        assertEquals("AlisverisActivity", main.drawer(ViewIds.drawer_kullanimvegizlilik))
    }

    @Test
    fun memberDrawerEntriesOpenTheirScreens() {
        TestSupport.online()
        // The token is stored before the start so the main screen comes up with the member drawer
        // entries.
        StartSupport.storeMemberToken()
        val main = StartSupport.startApp()
        assertEquals("hesabim", main.drawer(ViewIds.drawer_hesabim))
        assertEquals("alisverislerim", main.drawer(ViewIds.drawer_siparislerim))
        assertEquals("puanveceklerim", main.drawer(ViewIds.drawer_puanveceklerim))
        assertEquals("favorilerim", main.drawer(ViewIds.drawer_favorilerim))
        assertEquals("TekzenkartActivity", main.drawer(ViewIds.drawer_tekzenkart))
        assertEquals("anasayfa", main.drawer(ViewIds.drawer_cikis))
    }

    @Test
    fun bottomNavigationItemsOpenTheirScreens() {
        TestSupport.online()
        val main = StartSupport.startApp()
        val nav = main.findViewById<BottomNavigationView>(ViewIds.bottom_navigation_view)
        val item = { id: Int -> main.open { nav.selectedItemId = id } }
        assertEquals("katalog", item(R.id.bottom_navigation_katalog))
        assertEquals("GirisYapActivity", item(R.id.bottom_navigation_tekzenkart))
        assertEquals("UrunBulActivity", item(R.id.bottom_navigation_urunbul))
        assertEquals("AlisverisActivity", item(R.id.bottom_navigation_alisveris))
        // The answer is not checked, but open still needs exactly one short-tagged resumed
        // fragment here.
        item(R.id.bottom_navigation_menu)
        // the drawer slides in as frames are drawn
        val frame = Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888))
        // 30 steps of 16 ms move the looper about 480 ms, and each draw lets the drawer's slide
        // advance by a frame.
        repeat(30) { StartSupport.passTime(16); main.window.decorView.draw(frame) }
        assertTrue(main.findViewById<DrawerLayout>(ViewIds.drawer_layout).isDrawerVisible(Gravity.START))
    }
}
