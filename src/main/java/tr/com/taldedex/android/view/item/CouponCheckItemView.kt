/*
 * Builds the list row for one coupon. bind copies the name, code, category and type into the
 * inflated layout and formats the validity date through DateUtils. It shows or hides the date, and
 * the category together with its label, depending on whether those values are present.
 */
package tr.com.taldedex.android.view.item

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import tr.com.taldedex.android.R
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.data.network.model.CekKupon
import tr.com.taldedex.android.utils.DateUtils
import tr.com.taldedex.android.utils.ViewUtils

class CouponCheckItemView(
    ctx: Context?
) : LinearLayout(ctx) {

    init {
        View.inflate(ctx, R.layout.kuponcek_item, this)
    }

    fun bind(kuponCek: CekKupon) {

        findViewById<TextView>(ViewIds.kuponCekIsim).apply { text = kuponCek.isim }
        findViewById<TextView>(ViewIds.kuponCekKod).apply { text = kuponCek.kod }

        findViewById<TextView>(ViewIds.kuponCekGecerlilikTarihi).apply {
            // A null or empty date hides the field instead, so formatDate only receives a
            // non-empty string.
            if (!kuponCek.gecerlilikTarihi.isNullOrEmpty()) {
                text = DateUtils.formatDate(kuponCek.gecerlilikTarihi!!)
                ViewUtils.show(this)
            } else {
                ViewUtils.hide(this)
            }
        }

        findViewById<TextView>(ViewIds.kuponCekKategori).apply { text = kuponCek.kategori }

        findViewById<TextView>(ViewIds.kuponCekTip).apply {
            // Every "Aktif" in the type text is swapped for a fixed Turkish phrase, and a null
            // type leaves the text null.
            text = kuponCek.tip?.replace("Aktif", "\u0130nternette ge\u00e7erlidir")
        }

        // The label and the value are toggled together, so the category label never shows without
        // its value.
        if (kuponCek.kategori.isNullOrEmpty()) {
            ViewUtils.hide(findViewById<TextView>(ViewIds.kuponCekKategori))
            ViewUtils.hide(findViewById<TextView>(ViewIds.kategoriLabel))
        } else {
            ViewUtils.show(findViewById<TextView>(ViewIds.kategoriLabel))
            ViewUtils.show(findViewById<TextView>(ViewIds.kuponCekKategori))
        }
    }
}
