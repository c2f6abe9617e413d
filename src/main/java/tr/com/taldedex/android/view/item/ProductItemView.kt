/*
 * Builds a small product tile. bind loads the product image and shows either the discounted or the
 * regular price, with commas and a " TL" suffix. When the product has a link, tapping the tile
 * opens the shopping screen with that link, made absolute when it is not on the shop's domain.
 */
package tr.com.taldedex.android.view.item

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import tr.com.taldedex.android.R
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.data.network.model.Urun
import tr.com.taldedex.android.ui.alisveris.AlisverisActivity
import tr.com.taldedex.android.utils.ViewUtils

class ProductItemView(
    ctx: Context?
) : FrameLayout(ctx!!) {

    init {
        View.inflate(ctx, R.layout.small_urun, this)
    }

    @SuppressLint("SetTextI18n")
    fun bind(urun: Urun) {
        /** resim **/
        urun.resim?.let {
            // An empty image string skips loading and leaves the image view as it was.
            if (it.length > 0) {
                // protocol-relative image links get an https scheme
                val resimUrl = if (it.startsWith("//")) {
                    "https:$it"
                } else {
                    it
                }

                Glide.with(context)
                    .load(resimUrl)
                    .into(findViewById<ImageView>(ViewIds.urunResim))
            }
        }

        /** fiyat **/
        if (urun.indirimliFiyat != null && urun.indirimliFiyat > 0 && urun.indirimliFiyat < urun.fiyat) {
            findViewById<TextView>(ViewIds.urunFiyat).apply {
                text = ViewUtils.formatPrice(urun.indirimliFiyat.toString())?.replace(".", ",") + " TL"
            }
        } else {
            findViewById<TextView>(ViewIds.urunFiyat).apply {
                text = ViewUtils.formatPrice(urun.fiyat.toString())?.replace(".", ",") + " TL"
            }
        }

        val url = urun.url
        // Without a link, no click listener is set and tapping the tile does nothing.
        if (!url.isNullOrEmpty()) {
            findViewById<FrameLayout>(ViewIds.urunLayout).apply {
                setOnClickListener {
                    val url = if(!isShopUrl(url)) {
                        "https://www.store.example/" + url
                    } else {
                        url
                    }

                    val i = Intent(context, AlisverisActivity::class.java)
                    i.putExtra("url", url)
                    context.startActivity(i)
                }
            }
        }
    }

    private fun isShopUrl(url: String): Boolean {
        // This uses the same host test as the campaign row. A URL with no host fails, and so does
        // any host other than store.example or one of its subdomains, with case ignored.
        val host = Uri.parse(url).host ?: return false
        return host.equals("store.example", ignoreCase = true) ||
            host.endsWith(".store.example", ignoreCase = true)
    }
}
