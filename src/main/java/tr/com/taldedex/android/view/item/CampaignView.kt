/*
 * Shows one Kampanya as a tappable banner. bindCampaign loads the campaign image into cardImage.
 * It also sets a click listener on kampanyaLayout that opens AlisverisActivity with the campaign's
 * url in the "url" extra. The layout is inflated once in init, so bindCampaign can run again on
 * the same view to show another campaign.
 */
package tr.com.taldedex.android.view.item

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.bumptech.glide.Glide

import tr.com.taldedex.android.R
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.data.network.model.Kampanya
import tr.com.taldedex.android.ui.alisveris.AlisverisActivity

/**
 * A null context throws NullPointerException through the !! before the layout is inflated.
 */
class CampaignView @JvmOverloads constructor(
    context: Context?
) : FrameLayout(context!!) {

    init {
        inflate(context, R.layout.kampanya, this)
    }

    fun bindCampaign(kampanya: Kampanya) {
        val ivCampaignImage =
            findViewById<ImageView>(ViewIds.cardImage)
        // resimUrl is always appended to the fixed site prefix, unlike url below, which is checked
        // first.
        Glide.with(context)
            .load("https://mobile.store.example/${kampanya.resimUrl}")
            .into(ivCampaignImage)

        findViewById<FrameLayout>(
            ViewIds.kampanyaLayout
        ).setOnClickListener(object :
            OnClickListener {
            override fun onClick(view: View) {

                var url = kampanya.url

                // A url without the site name is treated as a path and joined straight onto the
                // fixed prefix, so /kampanya/5 becomes the prefix followed by /kampanya/5.
                if (!url.contains("store.example")) {
                    url = "https://www.store.example$url"
                }

                val intent = Intent(
                    context,
                    AlisverisActivity::class.java
                )
                intent.putExtra("url", url)
                context.startActivity(intent)
            }
        })
    }
}
