/*
 * Builds the list row for one points entry: bind shows the usable points as text, through
 * toString, next to the points description.
 */
package tr.com.taldedex.android.view.item

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import tr.com.taldedex.android.R
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.data.network.model.Puan

class PointsItemView(
    ctx: Context?
) : LinearLayout(ctx) {

    init {
        View.inflate(ctx, R.layout.puan_item, this)
    }

    fun bind(puan: Puan) {
        findViewById<TextView>(ViewIds.kullanilabilirPuan).apply { text = puan.kullanilabilirPuan.toString() }
        findViewById<TextView>(ViewIds.puanAciklama).apply { text = puan.aciklama }
    }
}
