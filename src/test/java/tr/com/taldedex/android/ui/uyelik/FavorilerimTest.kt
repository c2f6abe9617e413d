package tr.com.taldedex.android.ui.uyelik

import android.graphics.Paint
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tr.com.taldedex.android.R
import tr.com.taldedex.android.common.callback.FavoriListener
import tr.com.taldedex.android.data.network.model.Favori
import tr.com.taldedex.android.ui.uyelik.favorilerim.FavorilerimAdapter

@RunWith(RobolectricTestRunner::class)
class FavorilerimTest {

    @Test
    fun recycledRowShowsTheStruckOldPriceOfADiscountAgain() {
        val ctx = RuntimeEnvironment.getApplication()
        val items = arrayListOf(Favori("a.jpg", "Metre", 119.9, null, "metre", "TD-10004"), Favori("b.jpg", "Boya", 649.9, 549.9, "boya", "TD-10001"))
        val adapter = FavorilerimAdapter(ctx, items, object : FavoriListener {
            override fun openFavori(position: Int) {}
            override fun deleteFavori(position: Int) {}
            override fun onItemSelected(position: Int) {}
        })
        val holder = adapter.onCreateViewHolder(FrameLayout(ctx), 0)
        val old = holder.itemView.findViewById<TextView>(R.id.favoriUrunEskiFiyat)
        adapter.onBindViewHolder(holder, 0)
        assertEquals(View.GONE, old.visibility)
        adapter.onBindViewHolder(holder, 1)
        assertEquals(View.VISIBLE, old.visibility)
        assertEquals("649,90 TL", old.text.toString())
        assertTrue(old.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        assertEquals("549,90 TL", holder.itemView.findViewById<TextView>(R.id.favoriUrunFiyat).text.toString())
    }
}
