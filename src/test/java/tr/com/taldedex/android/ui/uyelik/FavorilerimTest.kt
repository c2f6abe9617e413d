/*
 * Tests the member's favourites screen: the list with prices and pictures, opening a product in
 * AlisverisActivity, deleting on the test server, reloading after a failure, the account-link
 * offer for an unlinked member, and the adapter's rebinding of a discounted row. Each screen test
 * logs in through GirisYapActivity and shows the fragment in a fresh host activity, and the
 * recycler view is looked up from whichever host is current. The screen tests share the test
 * server's data, so the delete test works on the last favourite.
 */
package tr.com.taldedex.android.ui.uyelik

import android.graphics.Paint
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import androidx.recyclerview.widget.RecyclerView
import tr.com.taldedex.android.TestSupport
import tr.com.taldedex.android.TestSupport.waitUntil
import tr.com.taldedex.android.ui.alisveris.AlisverisActivity
import tr.com.taldedex.android.ui.uyelik.AccountTestSupport.shown
import tr.com.taldedex.android.ui.uyelik.AccountTestSupport.tap
import tr.com.taldedex.android.ui.uyelik.AccountTestSupport.text
import tr.com.taldedex.android.ui.uyelik.AccountTestSupport.texts
import tr.com.taldedex.android.ui.uyelik.favorilerim.FavorilerimFragment
import tr.com.taldedex.android.ui.uyelik.uyeOl.UyeOlActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tr.com.taldedex.android.R
import tr.com.taldedex.android.common.callback.FavoriListener
import tr.com.taldedex.android.data.network.model.Favori
import tr.com.taldedex.android.ui.uyelik.favorilerim.FavorilerimAdapter

@RunWith(RobolectricTestRunner::class)
class FavorilerimTest {
    /**
     * A getter rather than a stored value, because each show builds a new host activity.
     */
    private val list get() = AccountTestSupport.host.get().findViewById<RecyclerView>(R.id.favorilerimRecyclerView)

    private fun favourites(gsm: String): FavorilerimFragment {
        AccountTestSupport.login(gsm)
        // Returns only after the first load has ended and the loading view is hidden.
        return AccountTestSupport.show(FavorilerimFragment.newInstance()).also { f -> waitUntil { !f.shown(R.id.loadingView) } }
    }

    /** The address Glide was asked to load into the image view */
    private fun picture(image: ImageView): Any? = image.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)
        .let { request -> request.javaClass.getDeclaredField("model").apply { isAccessible = true }.get(request) }

    @Test
    fun favouritesWithPricesAndATapOpensTheProductInTheWebShop() {
        favourites(AccountTestSupport.AYSE)
        // Taps the first row once it is laid out; the screen it opens is read below from the
        // host's started intents.
        list.tap(0)
        assertEquals(listOf("İç Cephe Boyası 2,5 L Beyaz", "549,90 TL", "649,90 TL"), texts(list.getChildAt(0)))
        assertEquals(listOf("Çelik Şerit Metre 5 m", "119,90 TL"), texts(list.getChildAt(1)))
        // The picture is the product image address handed to Glide, read from the request Glide
        // keeps on the view.
        assertEquals("https://www.store.example/img/td-10001.jpg", picture(list.getChildAt(0).findViewById(R.id.favoriUrunResim)))
        val shop = AccountTestSupport.started()
        assertEquals(AlisverisActivity::class.java.name, shop.component!!.className)
        assertEquals("https://www.store.example/ic-cephe-boyasi-2-5-l-beyaz", shop.getStringExtra("url"))
    }

    @Test
    fun deleteRemovesTheFavouriteOnTheStandInAndFromTheList() {
        favourites(AccountTestSupport.AYSE)
        // the last one, which the other tests leave alone on the shared stand-in
        list.tap(2, long = true)
        list.getChildAt(2).findViewById<View>(R.id.favoriUrunSilButton).performClick()
        // The delete goes to the test server, and the list shrinks to two only once the server
        // answers.
        waitUntil { list.adapter!!.itemCount == 2 }
        // The server keeps the other two favourites' codes, in their order.
        assertEquals(listOf("TD-10001", "TD-10004"), TestSupport.server.user(AccountTestSupport.AYSE)!!.getAsJsonArray("favoriler").map { it.asString })
    }

    @Test
    fun leavingWhileADeleteIsPendingDropsItsReply() {
        val f = favourites(AccountTestSupport.AYSE)
        list.tap(0, long = true)
        // Offline, the delete request fails, and its failure arrives after the fragment is gone.
        TestSupport.offline()
        // Errors RxJava could not deliver while the block ran are collected; an empty list means
        // the late failure reached no callback that threw.
        val errors = AccountTestSupport.rxErrors {
            list.getChildAt(0).findViewById<View>(R.id.favoriUrunSilButton).performClick()
            AccountTestSupport.leave(f)
            Thread.sleep(500)
            waitUntil { true }
        }
        assertEquals(emptyList<Throwable>(), errors)
    }

    @Test
    fun aLoadAfterAFailedOneHidesTheLinkOffer() {
        val f = favourites(AccountTestSupport.AYSE)
        TestSupport.offline()
        // Pausing and resuming the host reloads, first offline to reach the error layout, then
        // online again.
        AccountTestSupport.host.pause().resume()
        waitUntil { f.shown(R.id.errorLayout) }
        TestSupport.online()
        AccountTestSupport.host.pause().resume()
        waitUntil { !f.shown(R.id.loadingView) }
        assertFalse(f.shown(R.id.errorLayout))
        assertTrue(list.adapter!!.itemCount > 0)
    }

    @Test
    fun unlinkedMemberIsOfferedTheWebAccountLink() {
        // This member's load ends on the error layout with the offer to link the web account.
        val f = favourites(AccountTestSupport.MEHMET)
        assertTrue(f.shown(R.id.errorLayout))
        assertEquals("Üyeliğiniz www.store.example ile eşleşmemiş.\nHemen eşleştirmek ister misiniz?", f.text(R.id.errorText))
        // The link button opens UyeOlActivity with the member's e-mail in the eposta extra.
        f.requireView().findViewById<View>(R.id.errorButton).performClick()
        val link = AccountTestSupport.started()
        assertEquals(UyeOlActivity::class.java.name, link.component!!.className)
        assertEquals("mehmet.demir@example.com", link.getStringExtra("eposta"))
    }

    @Test
    fun recycledRowShowsTheStruckOldPriceOfADiscountAgain() {
        val ctx = RuntimeEnvironment.getApplication()
        // The third argument is the price shown struck through and the fourth the current one: row
        // 1 shows 549,90 TL with 649,90 TL struck through, while row 0, whose fourth argument is
        // null, has no old price.
        val items = arrayListOf(Favori("a.jpg", "Metre", 119.9, null, "metre", "TD-10004"), Favori("b.jpg", "Boya", 649.9, 549.9, "boya", "TD-10001"))
        val adapter = FavorilerimAdapter(ctx, items, object : FavoriListener {
            override fun openFavori(position: Int) {}
            override fun deleteFavori(position: Int) {}
            override fun onItemSelected(position: Int) {}
        })
        // One holder is bound to both rows in turn, as a recycled row would be.
        val holder = adapter.onCreateViewHolder(FrameLayout(ctx), 0)
        val old = holder.itemView.findViewById<TextView>(R.id.favoriUrunEskiFiyat)
        adapter.onBindViewHolder(holder, 0)
        assertEquals(View.GONE, old.visibility)
        // Rebinding must show the old price again after row 0 hid it.
        adapter.onBindViewHolder(holder, 1)
        assertEquals(View.VISIBLE, old.visibility)
        assertEquals("649,90 TL", old.text.toString())
        assertTrue(old.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        assertEquals("549,90 TL", holder.itemView.findViewById<TextView>(R.id.favoriUrunFiyat).text.toString())
    }
}
