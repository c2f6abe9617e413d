/*
 * Fills one alisveris_item row from an Alisveris. The icon depends on isMagazadan, and then the
 * date, delivery info, price and orderNo are written to their text views. Calling bind again on
 * the same view overwrites every field except the date, which changes only when date is non-null.
 */
package tr.com.taldedex.android.view.item

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import tr.com.taldedex.android.R
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.data.network.model.Alisveris
import tr.com.taldedex.android.utils.DateUtils
import tr.com.taldedex.android.utils.ViewUtils

class ShoppingItemView @JvmOverloads constructor(
    context: Context?
) : LinearLayout(context) {

    init {
        inflate(context, R.layout.alisveris_item, this)
    }

    @SuppressLint("SetTextI18n")
    fun bind(alisveris: Alisveris) {
        // isMagazadan and price are read with !!, so a null in either throws NullPointerException.
        // A null isMagazadan throws before any view changes.
        if (alisveris.isMagazadan!!) {
            val imageViewImage =
                findViewById<ImageView>(ViewIds.alisveris_imageview)
            imageViewImage.setImageDrawable(
                context.resources.getDrawable(
                    R.drawable.ic_anasayfa
                )
            )
        } else {
            val imageViewImage =
                findViewById<ImageView>(ViewIds.alisveris_imageview)
            imageViewImage.setImageDrawable(
                context.resources.getDrawable(
                    R.drawable.ic_alisverislerim
                )
            )
        }
        // With a null date, urunTarih keeps the text it already had.
        alisveris.date?.let {
            val textViewTarih =
                findViewById<TextView>(ViewIds.urunTarih)
            textViewTarih.setText(DateUtils.formatDate(it))
        }
        val tvTeslimatBilgi =
            findViewById<TextView>(ViewIds.urunTeslimatBilgi)
        tvTeslimatBilgi.setText(alisveris.teslimatBilgi)
        val textViewFiyat =
            findViewById<TextView>(ViewIds.urunFiyat)
        // Every dot in formatPrice's result becomes a comma before TL is appended, so a result of
        // 8.75 shows as 8,75 TL.
        textViewFiyat.setText(
            ViewUtils.formatPrice(
                alisveris.price!!.toString()
            )?.replace(".", ",") + " TL"
        )
        val textViewAdet =
            findViewById<TextView>(ViewIds.urunAdet)
        // The last line carries the order number.
        textViewAdet.setText(alisveris.orderNo)
    }
}
