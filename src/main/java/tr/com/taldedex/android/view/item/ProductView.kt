/*
 * Renders one product row from arama_item and wires what a tap does. bindProduct takes an Urun,
 * while bindSearchResult takes an UrunAramaCevap and can also fall back on the response's own
 * stores. Both methods fill the name, image and prices, then pick a tap target. With a url,
 * AlisverisActivity opens that url. Without one, the stores go into
 * EnYakinTaldedexActivity.allShops before that activity starts, or else a Toast shows
 * outOfStockMessage. Each call sets the image layout, both price texts, the availability texts and
 * the click listener, so rebinding a view replaces the earlier product's state.
 */
package tr.com.taldedex.android.view.item

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide

import tr.com.taldedex.android.R
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.data.network.model.Urun
import tr.com.taldedex.android.data.network.model.UrunAramaCevap
import tr.com.taldedex.android.ui.alisveris.AlisverisActivity
import tr.com.taldedex.android.ui.enYakinTaldedex.EnYakinTaldedexActivity
import tr.com.taldedex.android.utils.ViewUtils

class ProductView @JvmOverloads constructor(
    context: Context?
) : LinearLayout(context) {

    /**
     * Shown in a short Toast when a product without a url has no stores at tap time.
     */
    private val outOfStockMessage = "Ürün stoklarımızda mevcut değildir."

    /**
     * Inflates arama_item into this LinearLayout once, and every findViewById below looks inside
     * it.
     */
    init {
        inflate(context, R.layout.arama_item, this)
    }

    /**
     * Prices turn every dot in formatPrice's result into a comma and then append TL, so a result
     * of 12.50 shows as 12,50 TL.
     */
    @SuppressLint("SetTextI18n")
    fun bindProduct(urun: Urun) {
        val tvNormalFiyat =
            findViewById<TextView>(ViewIds.normalFiyat)
        // Clears paint flags and shows the normal price first so a strike-through or a hidden
        // price left from an earlier product does not carry over.
        tvNormalFiyat.setPaintFlags(0)
        tvNormalFiyat.setVisibility(View.VISIBLE)
        val tvUrunIsim = findViewById<TextView>(ViewIds.urunIsim)
        tvUrunIsim.setText(urun.isim)
        val llResimLayout =
            findViewById<FrameLayout>(ViewIds.urunResimLayout)
        // The image area shows only for a non-empty resim. Otherwise urunResimLayout is GONE and
        // Glide is not called, so urunResim keeps what it last held but stays hidden.
        if (urun.resim != null && urun.resim.isNotEmpty()) {
            llResimLayout.setVisibility(View.VISIBLE)
            var resimUrl: String = urun.resim

            if (resimUrl.startsWith("//"))
                resimUrl = "https:$resimUrl"

            val imageViewUrunResim =
                findViewById<ImageView>(ViewIds.urunResim)
            Glide.with(context).load(
                resimUrl
            ).into(imageViewUrunResim)
        } else {
            llResimLayout.setVisibility(View.GONE)
        }
        // A null or 0.0 indirimliFiyat counts as no reduced price and takes the else branch, which
        // shows only fiyat and clears the indirimliFiyat text.
        if (urun.indirimliFiyat != null && urun.indirimliFiyat != 0.0) {
            // The strike-through flag is added to flags that were just reset to 0, so fiyat
            // appears crossed out beside indirimliFiyat.
            tvNormalFiyat.setPaintFlags(tvNormalFiyat.getPaintFlags() + Paint.STRIKE_THRU_TEXT_FLAG)
            tvNormalFiyat.setText(
                ViewUtils.formatPrice(
                    urun.fiyat
                )
                    ?.replace(".", ",") + " TL"
            )
            val tvIndirimliFiyat =
                findViewById<TextView>(ViewIds.indirimliFiyat)
            tvIndirimliFiyat.setText(
                ViewUtils.formatPrice(
                    urun.indirimliFiyat.toString()
                )
                    ?.replace(".", ",") + " TL"
            )
            // If the reduced value is not below fiyat, the crossed-out price is hidden. With fiyat
            // 100 and indirimliFiyat 120, the check 100 <= 120 holds, so only indirimliFiyat
            // shows.
            if (ViewUtils.priceValue(urun.fiyat) <= ViewUtils.priceValue(urun.indirimliFiyat)) {
                tvNormalFiyat.setVisibility(View.GONE)
            }

            // A fiyat of exactly 0.0 also hides the crossed-out price, through ViewUtils.hide.
            if (urun.fiyat == 0.0) {
                ViewUtils.hide(tvNormalFiyat)
            }
        } else {
            tvNormalFiyat.setText(
                ViewUtils.formatPrice(
                    urun.fiyat.toString()
                )
                    ?.replace(".", ",") + " TL"
            )
            val tvIndirimliFiyat =
                findViewById<TextView>(ViewIds.indirimliFiyat)
            // Empty text, so a reduced price from an earlier bind does not remain.
            tvIndirimliFiyat.setText("")
        }

        // A non-empty url makes the row a link to AlisverisActivity; without one, availability
        // depends on magazalar.
        if (urun.url != null && urun.url.isNotEmpty()) {
            // A url without the site name is treated as a path and joined to the fixed prefix with
            // a slash, so urun/42 becomes the prefix followed by /urun/42. A url that already
            // contains the name passes through unchanged.
            val url = urun.url.let { if (it.contains("store.example")) it else "https://www.store.example/$it" }

            val layoutUrun =
                findViewById<LinearLayout>(ViewIds.urunLayout)
            // The listener captures url as computed at bind time, and a later bind replaces the
            // listener.
            layoutUrun.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val intent = Intent(
                        context,
                        AlisverisActivity::class.java
                    )
                    intent.putExtra("url", url)
                    context.startActivity(intent)
                }
            })

            // Online-only items show the online note and hide the store-list hint; the
            // out-of-stock text is hidden, since the product is sold online.
            ViewUtils.hide(findViewById<TextView>(ViewIds.stoktaYokText))
            if (urun.sadeceInternette) {
                ViewUtils.show(findViewById<TextView>(ViewIds.sadeceInternetteText))

                ViewUtils.hide(findViewById<TextView>(ViewIds.varOlanMagazalariGosterText))
            } else {
                ViewUtils.hide(findViewById<TextView>(ViewIds.sadeceInternetteText))

                ViewUtils.hide(findViewById<TextView>(ViewIds.varOlanMagazalariGosterText))
            }

        } else {
            // No stores shows stoktaYokText alone, while any stores show
            // varOlanMagazalariGosterText alone.
            if (urun.magazalar == null || urun.magazalar!!.isEmpty()) {
                ViewUtils.show(findViewById<TextView>(ViewIds.stoktaYokText))

                ViewUtils.hide(findViewById<TextView>(ViewIds.sadeceInternetteText))

                ViewUtils.hide(findViewById<TextView>(ViewIds.varOlanMagazalariGosterText))
            } else {
                ViewUtils.show(findViewById<TextView>(ViewIds.varOlanMagazalariGosterText))

                ViewUtils.hide(findViewById<TextView>(ViewIds.stoktaYokText))

                ViewUtils.hide(findViewById<TextView>(ViewIds.sadeceInternetteText))
            }

            val layoutUrun =
                findViewById<LinearLayout>(ViewIds.urunLayout)
            layoutUrun.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // magazalar is read again at tap time. A non-empty list is appended to the
                    // shared allShops collection on EnYakinTaldedexActivity before the activity
                    // starts, and each tap appends it again. No extra is put on the Intent.
                    if (urun.magazalar != null && !urun.magazalar!!.isEmpty()) {
                        EnYakinTaldedexActivity.allShops.addAll(urun.magazalar!!)
                        val intent = Intent(
                            context,
                            EnYakinTaldedexActivity::class.java
                        )
                        context.startActivity(intent)
                    } else {
                        Toast.makeText(
                            context,
                            outOfStockMessage,
                            Toast.LENGTH_SHORT
                        ).show()

                    }
                }
            })
        }
    }

    /**
     * Follows the same flow as bindProduct, but it needs urunAramaCevap.urun and, when urun has no
     * url, also counts urunAramaCevap.magazalar as stores.
     */
    @SuppressLint("SetTextI18n")
    fun bindSearchResult(urunAramaCevap: UrunAramaCevap) {
        // A null urun throws NullPointerException here, before any view changes.
        val urun = urunAramaCevap.urun!!

        val tvNormalFiyat =
            findViewById<TextView>(ViewIds.normalFiyat)
        tvNormalFiyat.setPaintFlags(0)
        tvNormalFiyat.setVisibility(View.VISIBLE)
        val tvUrunIsim = findViewById<TextView>(ViewIds.urunIsim)
        tvUrunIsim.setText(urun.isim)
        val llResimLayout =
            findViewById<FrameLayout>(ViewIds.urunResimLayout)
        if (urun.resim != null && urun.resim.isNotEmpty()) {
            llResimLayout.setVisibility(View.VISIBLE)

            var resimUrl: String = urun.resim

            if (resimUrl.startsWith("//"))
                resimUrl = "https:$resimUrl"

            val imageViewUrunResim =
                findViewById<ImageView>(ViewIds.urunResim)
            Glide.with(context).load(
                resimUrl
            ).into(imageViewUrunResim)
        } else {
            llResimLayout.setVisibility(View.GONE)
        }
        if (urun.indirimliFiyat != null && urun.indirimliFiyat != 0.0) {
            tvNormalFiyat.setPaintFlags(tvNormalFiyat.getPaintFlags() + Paint.STRIKE_THRU_TEXT_FLAG)
            // Unlike bindProduct, the struck-out normal price here goes through formatPrice on the
            // string form of fiyat.
            tvNormalFiyat.setText(
                ViewUtils.formatPrice(
                    urun.fiyat.toString()
                )
                    ?.replace(".", ",") + " TL"
            )
            val tvIndirimliFiyat =
                findViewById<TextView>(ViewIds.indirimliFiyat)
            tvIndirimliFiyat.setText(
                ViewUtils.formatPrice(
                    urun.indirimliFiyat.toString()
                )
                    ?.replace(".", ",") + " TL"
            )
            // Follows the same rule as bindProduct, so equal values such as 50 and 50 also hide
            // the crossed-out price.
            if (ViewUtils.priceValue(urun.fiyat) <= ViewUtils.priceValue(urun.indirimliFiyat)) {
                tvNormalFiyat.setVisibility(View.GONE)
            }

            if (urun.fiyat == 0.0) {
                ViewUtils.hide(tvNormalFiyat)
            }
        } else {
            tvNormalFiyat.setText(
                ViewUtils.formatPrice(
                    urun.fiyat.toString()
                )
                    ?.replace(".", ",") + " TL"
            )
            val tvIndirimliFiyat =
                findViewById<TextView>(ViewIds.indirimliFiyat)
            tvIndirimliFiyat.setText("")
        }

        if (urun.url != null && urun.url.isNotEmpty()) {
            val url = urun.url.let { if (it.contains("store.example")) it else "https://www.store.example/$it" }

            val layoutUrun =
                findViewById<LinearLayout>(ViewIds.urunLayout)
            layoutUrun.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val intent = Intent(
                        context,
                        AlisverisActivity::class.java
                    )
                    intent.putExtra("url", url)
                    context.startActivity(intent)
                }
            })

            ViewUtils.hide(findViewById<TextView>(ViewIds.stoktaYokText))
            if (urun.sadeceInternette) {
                ViewUtils.show(findViewById<TextView>(ViewIds.sadeceInternetteText))

                ViewUtils.hide(findViewById<TextView>(ViewIds.varOlanMagazalariGosterText))
            } else {
                ViewUtils.hide(findViewById<TextView>(ViewIds.sadeceInternetteText))

                ViewUtils.hide(findViewById<TextView>(ViewIds.varOlanMagazalariGosterText))
            }

        } else {
            // The product's or the response's stores, as the tap below uses them, decide which
            // availability text is shown.
            if ((urun.magazalar == null || urun.magazalar!!.isEmpty()) && (urunAramaCevap.magazalar == null || urunAramaCevap.magazalar!!.isEmpty())) {
                ViewUtils.show(findViewById<TextView>(ViewIds.stoktaYokText))

                ViewUtils.hide(findViewById<TextView>(ViewIds.sadeceInternetteText))

                ViewUtils.hide(findViewById<TextView>(ViewIds.varOlanMagazalariGosterText))
            } else {
                ViewUtils.show(findViewById<TextView>(ViewIds.varOlanMagazalariGosterText))

                ViewUtils.hide(findViewById<TextView>(ViewIds.stoktaYokText))

                ViewUtils.hide(findViewById<TextView>(ViewIds.sadeceInternetteText))
            }

            val layoutUrun =
                findViewById<LinearLayout>(ViewIds.urunLayout)
            layoutUrun.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The product's own stores take precedence. If urun.magazalar is non-empty,
                    // only that list is added. urunAramaCevap.magazalar is used only when the
                    // first is null or empty, and with both empty the Toast shows.
                    when {
                        urun.magazalar != null && !urun.magazalar!!.isEmpty() -> {
                            EnYakinTaldedexActivity.allShops.addAll(urun.magazalar!!)
                            val intent = Intent(
                                context,
                                EnYakinTaldedexActivity::class.java
                            )
                            context.startActivity(intent)
                        }
                        urunAramaCevap.magazalar != null && !urunAramaCevap.magazalar!!.isEmpty() -> {
                            EnYakinTaldedexActivity.allShops.addAll(urunAramaCevap.magazalar!!)
                            val intent = Intent(
                                context,
                                EnYakinTaldedexActivity::class.java
                            )
                            context.startActivity(intent)
                        }
                        else -> Toast.makeText(
                            context,
                            outOfStockMessage,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            })
        }
    }
}
