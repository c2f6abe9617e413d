/*
 * Tests the member's purchases screen, hosted as the drawer shows it after a login through
 * GirisYapActivity. Purchases arrive split into an active and a past LinearLayout. Each row is
 * read back as its visible texts: date, delivery text, order number and amount. Each list has its
 * own sort button, and the comparators behind the buttons are also checked directly on a fixed
 * list.
 */
package tr.com.taldedex.android.ui.uyelik

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tr.com.taldedex.android.R
import tr.com.taldedex.android.TestSupport.waitUntil
import tr.com.taldedex.android.data.network.model.Alisveris
import tr.com.taldedex.android.ui.uyelik.AccountTestSupport.shown
import tr.com.taldedex.android.ui.uyelik.AccountTestSupport.texts
import tr.com.taldedex.android.ui.uyelik.alisverislerim.ActiveDateAscComparator
import tr.com.taldedex.android.ui.uyelik.alisverislerim.ActiveDateDescComparator
import tr.com.taldedex.android.ui.uyelik.alisverislerim.AlisverislerimFragment
import tr.com.taldedex.android.ui.uyelik.alisverislerim.HistoryDateAscComparator
import tr.com.taldedex.android.ui.uyelik.alisverislerim.HistoryDateDescComparator

@RunWith(RobolectricTestRunner::class)
class AlisverislerimTest {

    /**
     * The rows of one container in on-screen order, so index 0 is the top row.
     */
    private fun AlisverislerimFragment.rows(id: Int) = requireView().findViewById<LinearLayout>(id).let { c -> (0 until c.childCount).map { c.getChildAt(it) } }

    @Test
    fun purchasesSplitIntoActiveAndPastRowsAndEachDateSortFlips() {
        AccountTestSupport.login(AccountTestSupport.AYSE)
        val f = AccountTestSupport.show(AlisverislerimFragment.newInstance())
        // The loading view hides once the request has answered and the rows are in.
        waitUntil { !f.shown(R.id.loadingView) }
        val active = f.rows(R.id.aktifAlisverislerimContainer)
        // rows go in at the top, so the stand-in's order shows reversed
        assertEquals(listOf("14.06.2025", "Mağazadan teslim alınacak", "TD-2025-000131", "349,50 TL"), texts(active[0]))
        assertEquals(listOf("10.06.2025", "Kargo ile adrese teslim", "TD-2025-000123", "1249,90 TL"), texts(active[1]))
        val past = f.rows(R.id.alisverisGecmisiContainer)
        assertEquals(listOf("19.08.2024", "Mağazadan teslim alındı", "M-34-2024-5521", "799,00 TL"), texts(past[0]))
        // The two past rows carry different icons; the shadow reports which drawable resource each
        // was made from.
        assertEquals(R.drawable.ic_anasayfa, shadowOf(past[0].findViewById<ImageView>(R.id.alisveris_imageview).drawable).createdFromResId)
        assertEquals(R.drawable.ic_alisverislerim, shadowOf(past[1].findViewById<ImageView>(R.id.alisveris_imageview).drawable).createdFromResId)
        assertFalse(f.shown(R.id.aktifYok) || f.shown(R.id.gecmisYok))

        // A row's first text is its date.
        val dates = { id: Int -> f.rows(id).map { texts(it)[0] } }
        // The first tap of a sort button puts the older purchase first, even for the past list,
        // whose rows already stand that way; the second tap flips to newest first.
        f.requireView().findViewById<View>(R.id.aktifAlisverislerimSiralaButton).performClick()
        assertEquals(listOf("10.06.2025", "14.06.2025"), dates(R.id.aktifAlisverislerimContainer))
        f.requireView().findViewById<View>(R.id.aktifAlisverislerimSiralaButton).performClick()
        assertEquals(listOf("14.06.2025", "10.06.2025"), dates(R.id.aktifAlisverislerimContainer))
        f.requireView().findViewById<View>(R.id.alisverisGecmisiSiralaButton).performClick()
        assertEquals(listOf("19.08.2024", "02.11.2024"), dates(R.id.alisverisGecmisiContainer))
        f.requireView().findViewById<View>(R.id.alisverisGecmisiSiralaButton).performClick()
        assertEquals(listOf("02.11.2024", "19.08.2024"), dates(R.id.alisverisGecmisiContainer))
    }

    @Test
    fun aLaterLoadWithPurchasesHidesTheEmptyTextsAndEnablesBothSorts() {
        appStarted()
        newMember("05550004455", "alisveris.yok@example.com")
        val f = AccountTestSupport.show(AlisverislerimFragment.newInstance())
        waitUntil { !f.shown(R.id.loadingView) }
        // The first load, for a member with no purchases, shows both empty texts.
        assertTrue(f.shown(R.id.aktifYok) && f.shown(R.id.gecmisYok))
        AccountTestSupport.login(AccountTestSupport.AYSE)
        // Pausing and resuming the host makes the fragment load again, now for the member just
        // logged in.
        AccountTestSupport.host.pause().resume()
        waitUntil { !f.shown(R.id.loadingView) }
        assertFalse(f.shown(R.id.aktifYok) || f.shown(R.id.gecmisYok))
        // Both sorts are enabled once a load brings purchases.
        assertTrue(listOf(R.id.aktifAlisverislerimSiralaButton, R.id.alisverisGecmisiSiralaButton).all { f.requireView().findViewById<View>(it).isEnabled })
    }

    @Test
    fun comparatorsOrderByDateAndTakeAMissingDateAsNow() {
        // The second argument is the date under test; null stands for a missing date.
        val item = { date: String? -> Alisveris(date ?: "yok", date, 1.0, "Aktif", "", false) }
        val list = listOf(item("2025-06-14T09:05:00"), item(null), item("2024-11-02T16:20:00"), item("2025-06-10T14:32:00"))
        // A missing date counts as now, later than the three fixed dates, so it ends an ascending
        // list and starts a descending one.
        val ascending = listOf("2024-11-02T16:20:00", "2025-06-10T14:32:00", "2025-06-14T09:05:00", null)
        assertEquals(ascending, list.sortedWith(ActiveDateAscComparator()).map { it.date })
        // The active and history comparators give the same order for the same list.
        assertEquals(ascending, list.sortedWith(HistoryDateAscComparator()).map { it.date })
        assertEquals(ascending.reversed(), list.sortedWith(ActiveDateDescComparator()).map { it.date })
        assertEquals(ascending.reversed(), list.sortedWith(HistoryDateDescComparator()).map { it.date })
    }
}
