/*
 * Exercises the home fragment inside MainActivity, using TestSupport and StartSupport to control
 * network state, start-up, sign-in and waiting. Rendered counts are compared with data fetched
 * directly from NetworkApi rather than with fixed numbers. home looks up views inside the fragment
 * that shown returns for "anasayfa". tap clicks a view and turns the started intent into the
 * screen's short class name plus its url extra, so one string comparison checks both. Every test
 * waits for homeLoaded before it reads home views.
 */
package tr.com.taldedex.android.ui.anasayfa

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.synnapps.carouselview.CarouselView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tr.com.taldedex.android.TestSupport
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.data.network.NetworkApi
import tr.com.taldedex.android.ui.main.MainActivity
import tr.com.taldedex.android.ui.main.StartSupport
import tr.com.taldedex.android.ui.main.StartSupport.homeLoaded
import tr.com.taldedex.android.ui.main.StartSupport.shown

@RunWith(RobolectricTestRunner::class)
class AnasayfaTest {
    @After fun close() = StartSupport.closeAll()

    /**
     * requireView throws if the fragment has no view, and !! throws if nothing is shown under that
     * name.
     */
    private fun MainActivity.home(id: Int): View = shown("anasayfa")!!.requireView().findViewById(id)

    /** Taps the view and answers the started screen and its "url" extra */
    private fun MainActivity.tap(v: View): String {
        v.performClick()
        val started = shadowOf(this).nextStartedActivity
        // A missing url extra becomes empty, so a screen started without one compares as its name
        // followed by one space.
        return started.component!!.shortClassName.substringAfterLast('.') + " " + started.getStringExtra("url").orEmpty()
    }

    private fun row(main: MainActivity, id: Int) = main.home(id) as LinearLayout

    @Test
    fun guestHomeShowsTheHomeCallsRowsAndTheirTapsOpenTheirScreens() {
        TestSupport.online()
        val main = StartSupport.startApp()
        TestSupport.waitUntil { main.homeLoaded() }
        // Fetching the home data here ties the expected counts to the server's answer.
        val data = TestSupport.call { cb -> NetworkApi.fetchAnasayfa(cb) }.getOrThrow()

        assertTrue(main.home(ViewIds.carouselLayout).isShown)
        val banner = main.home(ViewIds.taldedex_banner) as CarouselView
        assertEquals(data.sliderModels!!.size, banner.pageCount)
        // The indicator row has one child for each slide.
        assertEquals(data.sliderModels!!.size, row(main, ViewIds.indicatorContainer).childCount)
        // The carousel's first child is its ViewPager, and that pager's first child is the first
        // slide.
        val slide = ((banner.getChildAt(0) as ViewPager).getChildAt(0))
        assertEquals("AlisverisActivity ${data.sliderModels!![0].url}", main.tap(slide))

        assertEquals(data.gununFirsatlari!!.size, row(main, ViewIds.gununFirsatlariContainer).childCount)
        assertEquals(data.sizinIcinSectiklerimiz!!.size, row(main, ViewIds.sizinIcinSectiklerimizContainer).childCount)
        assertEquals(data.kampanyalar!!.size, row(main, ViewIds.kampanyalarContainer).childCount)
        assertEquals(data.yildizliUrunler!!.size, row(main, ViewIds.yildizliUrunlerContainer).childCount)
        val urun = data.gununFirsatlari!![0]
        // A product's url is expected after the shop's base address, while slides and campaigns
        // pass their url unchanged.
        assertEquals("AlisverisActivity https://www.store.example/${urun.url}", main.tap(row(main, ViewIds.gununFirsatlariContainer).getChildAt(0).findViewById(ViewIds.urunLayout)))
        assertEquals("AlisverisActivity ${data.kampanyalar!![0].url}", main.tap(row(main, ViewIds.kampanyalarContainer).getChildAt(0).findViewById(ViewIds.kampanyaLayout)))

        assertTrue(main.home(ViewIds.notLoggedInButtons).isShown && !main.home(ViewIds.loggedInButtons).isShown)
        assertEquals("EnYakinTaldedexActivity ", main.tap(main.home(ViewIds.enYakinTaldedex_notLoggedIn)))
        assertEquals("GirisYapActivity ", main.tap(main.home(ViewIds.anasayfa_girisyap)))
    }

    @Test
    fun memberHomeShowsThePointsSumWhichOpensPuanVeCeklerim() {
        TestSupport.online()
        // The member token is stored before start so that the app starts signed in.
        StartSupport.storeMemberToken()
        val main = StartSupport.startApp()
        TestSupport.waitUntil { main.homeLoaded() }
        assertTrue(main.home(ViewIds.loggedInButtons).isShown && !main.home(ViewIds.notLoggedInButtons).isShown)
        // Ayşe's usable points, 12.5 and 7.5
        TestSupport.waitUntil { (main.home(ViewIds.puanIndicatorTextView) as TextView).text == "20,00 TL'lik Puanınız var!" }
        main.home(ViewIds.puanIndicatorButton).performClick()
        // Navigation happens asynchronously, so the test waits for the fragment instead of
        // checking it at once.
        TestSupport.waitUntil { main.shown("puanveceklerim") != null }
    }

    @Test
    fun loginWhileAwayFromHomeShowsPointsOnReturnAndLogoutShowsGuestButtons() {
        TestSupport.online()
        val main = StartSupport.startApp()
        TestSupport.waitUntil { main.homeLoaded() }
        // Leaving home first means the sign-in happens while another section is shown.
        main.findViewById<View>(ViewIds.drawer_kampanyalar).performClick()
        StartSupport.signIn()
        main.findViewById<View>(ViewIds.drawer_anasayfa).performClick()
        TestSupport.waitUntil { main.homeLoaded() }
        assertTrue(main.home(ViewIds.loggedInButtons).isShown)
        // the home content comes from the first (guest) load; the points are asked anew
        TestSupport.waitUntil { (main.home(ViewIds.puanIndicatorTextView) as TextView).text == "20,00 TL'lik Puanınız var!" }

        main.findViewById<View>(ViewIds.drawer_cikis).performClick()
        // settle lets the logout's queued work finish before the buttons are checked.
        StartSupport.settle()
        assertTrue(main.home(ViewIds.notLoggedInButtons).isShown && !main.home(ViewIds.loggedInButtons).isShown)
    }

    @Test
    fun failedHomeCallToastsAndStopsLoading() {
        TestSupport.online()
        StartSupport.startApp()
        // a later start of the main screen, the server out of reach
        StartSupport.closeAll()
        TestSupport.offline()
        val main = StartSupport.launch(MainActivity::class.java)
        // The loading view turning GONE marks the end of the failed call. The data view stays
        // hidden as well.
        TestSupport.waitUntil { main.home(ViewIds.loadingView).visibility == View.GONE }
        assertEquals("Bağlantı Hatası", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, main.home(ViewIds.dataView).visibility)
    }
}
