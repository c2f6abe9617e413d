/*
 * Shows the points-and-coupons fragment for a logged-in seeded member. Once the loading view
 * hides, it compares every row's texts, in view order, with the server's data. It also checks the
 * validity note taken from settings and that neither empty-state view appears.
 */
package tr.com.taldedex.android.ui.uyelik

import android.widget.LinearLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tr.com.taldedex.android.R
import tr.com.taldedex.android.TestSupport.waitUntil
import tr.com.taldedex.android.ui.uyelik.AccountTestSupport.shown
import tr.com.taldedex.android.ui.uyelik.AccountTestSupport.text
import tr.com.taldedex.android.ui.uyelik.AccountTestSupport.texts
import tr.com.taldedex.android.ui.uyelik.puanVeCeklerim.PuanVeCeklerimFragment

@RunWith(RobolectricTestRunner::class)
class PuanVeCeklerimTest {

    @Test
    fun pointsAndCouponsWithValidityLabelFromSettings() {
        AccountTestSupport.login(AccountTestSupport.AYSE)
        val f = AccountTestSupport.show(PuanVeCeklerimFragment.newInstance())
        // The loading view hides once the data has been bound; the rows are read only after that.
        waitUntil { !f.shown(R.id.loadingView) }
        // Each child of a container becomes the list of its texts, so each inner list is one row,
        // read top to bottom.
        val rows = { id: Int -> f.requireView().findViewById<LinearLayout>(id).let { c -> (0 until c.childCount).map { texts(c.getChildAt(it)) } } }
        assertEquals(listOf(listOf("7.5", "Hoş geldin puanı"), listOf("12.5", "2025 alışveriş puanı")), rows(R.id.puanlarimContainer))
        // Rows differ in length: a coupon limited to a category adds "Kategori:" and the category
        // name before its channel text.
        assertEquals(listOf(
            listOf("50 TL Hediye Çeki", "HDY50-AY02", "30.06.2030", "Mağazada geçerlidir"),
            listOf("%10 İndirim Çeki", "CEK10-AY01", "31.12.2030", "Kategori:", "Boya", "İnternette geçerlidir")), rows(R.id.kuponCekContainer))
        assertEquals("Puanlarınız kazanıldıkları tarihten itibaren 1 yıl geçerlidir.", f.text(R.id.puanAciklamaText))
        assertTrue(f.shown(R.id.puanAciklamaText))
        // Both lists have entries, so neither empty-state view may be shown.
        assertFalse(f.shown(R.id.puanYok) || f.shown(R.id.kuponCekYok))
    }
}
