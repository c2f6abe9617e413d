/*
 * Checks the campaigns fragment, opened from the drawer, for both the online and the failed fetch.
 * open clicks the drawer item and waits until the fragment appears. list and visible read
 * containers and visibility from the fragment's view. The no-active state is reached by passing a
 * filtered result straight to showResult, so no separate server setup is needed.
 */
package tr.com.taldedex.android.ui.kampanyalar

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tr.com.taldedex.android.TestSupport
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.ui.main.MainActivity
import tr.com.taldedex.android.ui.main.StartSupport
import tr.com.taldedex.android.ui.main.StartSupport.shown

@RunWith(RobolectricTestRunner::class)
class KampanyalarTest {
    @After fun close() = StartSupport.closeAll()

    /**
     * Fragment changes happen asynchronously, hence the wait. The cast fails if some other
     * fragment is shown under that name.
     */
    private fun open(main: MainActivity): KampanyalarFragment {
        main.findViewById<View>(ViewIds.drawer_kampanyalar).performClick()
        TestSupport.waitUntil { main.shown("kampanyalar") != null }
        return main.shown("kampanyalar") as KampanyalarFragment
    }

    private fun KampanyalarFragment.list(id: Int) = requireView().findViewById<LinearLayout>(id)
    private fun KampanyalarFragment.visible(id: Int) = requireView().findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun activeAndPastCampaignsWithTheNoActiveStateAndATapOpensTheCampaign() {
        TestSupport.online()
        val main = StartSupport.startApp()
        val page = open(main)
        // The past list filling up is used as the sign that the fetch has been rendered.
        TestSupport.waitUntil { page.list(ViewIds.gecmisKampanyalarContainer).childCount > 0 }
        val active = page.list(ViewIds.aktifKampanyalarContainer)
        // the stand-in's three running campaigns, the last one first, and the one that ended
        assertEquals(3, active.childCount)
        assertEquals(1, page.list(ViewIds.gecmisKampanyalarContainer).childCount)
        assertEquals("Bahçe ürünlerinde sezon fırsatları", active.getChildAt(0).findViewById<TextView>(ViewIds.kampanyaIsim).text.toString())
        active.getChildAt(0).findViewById<View>(ViewIds.kampanyaLayout).performClick()
        assertEquals("https://www.store.example/kampanyalar/bahce", shadowOf(main).nextStartedActivity.getStringExtra("url"))

        // Fetches the campaigns again and keeps only the past ones, giving a result that has no
        // active campaign.
        val past = TestSupport.call { cb -> tr.com.taldedex.android.data.network.NetworkApi.fetchKampanyalar(cb) }.getOrThrow().filter { it.isGecmis }
        page.showResult(KampanyalarModel(ArrayList(past)))
        assertEquals(false, page.visible(ViewIds.aktifKampanyalarContainer))
        // With no active campaigns, the active list is hidden and the no-active text is shown.
        assertEquals(true, page.visible(ViewIds.aktifKampanyaYok))
    }

    @Test
    fun failedCallToastsAndLeavesOnlyTheNoActiveText() {
        TestSupport.online()
        val main = StartSupport.startApp()
        // Going offline after start lets the start-up calls succeed, so only the campaign fetch
        // fails.
        TestSupport.offline()
        val page = open(main)
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "Bağlantı Hatası" }
        // Each flag lines up with its id: only the no-active text stays visible.
        assertEquals(listOf(false, false, false, true), listOf(ViewIds.aktifKampanyalarContainer, ViewIds.gecmisKampanyalarContainer, ViewIds.gecmisKampanyalarLabel, ViewIds.aktifKampanyaYok).map { page.visible(it) })
    }
}
