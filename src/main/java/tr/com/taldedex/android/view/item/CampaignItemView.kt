/*
 * Builds the list row for one campaign. The layout is inflated once in init, and bind fills in the
 * description and image. Tapping the row opens the shopping screen with the campaign's link, which
 * is made absolute when it is not on the shop's domain.
 */
package tr.com.taldedex.android.view.item

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import tr.com.taldedex.android.R
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.data.network.model.Kampanya
import tr.com.taldedex.android.ui.alisveris.AlisverisActivity

class CampaignItemView(
    ctx: Context?
) : LinearLayout(ctx) {

    init {
        View.inflate(ctx, R.layout.kampanyalar_item, this)
    }

    fun bind(kampanya: Kampanya) {
        findViewById<TextView>(ViewIds.kampanyaIsim).apply { text = kampanya.aciklama }

        // The campaign's image path is joined unchanged to the mobile site root.
        Glide.with(context)
            .load("https://mobile.store.example/" + kampanya.resimUrl)
            .into(findViewById<ImageView>(ViewIds.kampanyaResim))

        findViewById<LinearLayout>(ViewIds.kampanyaLayout).apply {
            setOnClickListener {
                // relative links are resolved against the shop site
                val url = if (isShopUrl(kampanya.url)) {
                    kampanya.url
                } else {
                    "https://www.store.example" + kampanya.url
                }

                val i = Intent(context, AlisverisActivity::class.java)
                i.putExtra("url", url)
                context.startActivity(i)
            }
        }
    }

    private fun isShopUrl(url: String): Boolean {
        val host = Uri.parse(url).host ?: return false
        return host.equals("store.example", ignoreCase = true) ||
            host.endsWith(".store.example", ignoreCase = true)
    }
}
