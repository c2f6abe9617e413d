/*
 * Shows the user's favorite products in a RecyclerView, with each Favori bound into an inflated
 * favori_item view. The adapter keeps a reference to the fragment's own list, so any removal the
 * fragment makes, followed by a notify call, shows up here. Each holder sends taps, long taps and
 * delete-button taps back to the FavoriListener along with the position it was bound to. Prices go
 * through formatPrice, then dots become commas and " TL" is appended. When there is a real
 * discount, the discounted price becomes the main price and the original price is shown struck
 * through.
 */
package tr.com.taldedex.android.ui.uyelik.favorilerim

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import tr.com.taldedex.android.R
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.common.callback.FavoriListener
import tr.com.taldedex.android.data.network.model.Favori
import tr.com.taldedex.android.utils.formatPrice
import tr.com.taldedex.android.utils.hide
import java.util.ArrayList

class FavorilerimAdapter(
    private val context: Context,
    private val items: ArrayList<Favori>,
    private val listener: FavoriListener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = items.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        FavoriViewHolder(LayoutInflater.from(context).inflate(R.layout.favori_item, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast cannot fail, because onCreateViewHolder only ever creates FavoriViewHolder
        // instances.
        holder as FavoriViewHolder
        holder.bind(items[position], context, listener, position)
    }

    class FavoriViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bind(listItem: Favori, context: Context, listener: FavoriListener,
            position: Int) {
            // The old-price view's flags are computed from this view's flags further down, so
            // resetting them to 0 here makes that result exactly STRIKE_THRU_TEXT_FLAG on every
            // bind, including for recycled views.
            itemView.findViewById<TextView>(ViewIds.favoriUrunFiyat).paintFlags = 0
            Glide.with(context)
                .load("https://www.store.example/" + listItem.resimUrl)
                .into(itemView.findViewById<ImageView>(ViewIds.favoriUrunResim))
            itemView.findViewById<TextView>(ViewIds.favoriUrunFiyat).text = listItem.fiyat?.toString()?.formatPrice()?.replace(".",",") + " TL"
            // The old-price view is made visible again on each bind, because a recycled holder may
            // still have it hidden from an earlier item.
            if (listItem.indirimliFiyat != null) {
                itemView.findViewById<TextView>(ViewIds.favoriUrunEskiFiyat).visibility = View.VISIBLE
                // strike through the old price
                itemView.findViewById<TextView>(ViewIds.favoriUrunEskiFiyat).paintFlags = itemView.findViewById<TextView>(ViewIds.favoriUrunFiyat).paintFlags + Paint.STRIKE_THRU_TEXT_FLAG
                itemView.findViewById<TextView>(ViewIds.favoriUrunEskiFiyat).text = listItem.fiyat?.toString()?.formatPrice()?.replace(".",",") + " TL"
                itemView.findViewById<TextView>(ViewIds.favoriUrunFiyat).text = listItem.indirimliFiyat!!.toString().formatPrice()?.replace(".", ",") + " TL"
                if (listItem.fiyat != null) {
                    // The struck-through original is shown only when it is above the discounted
                    // price. For example, a discounted price of 120 against an original of 100
                    // hides the old price, so only 120 is shown.
                    if (listItem.indirimliFiyat!! >= listItem.fiyat!!)
                        itemView.findViewById<TextView>(ViewIds.favoriUrunEskiFiyat).hide()
                    // An original price of 0.0 also hides the old-price view, even though the
                    // discounted value was already written to the main price.
                    if (listItem.fiyat == 0.0)
                        itemView.findViewById<TextView>(ViewIds.favoriUrunEskiFiyat).hide()
                } else itemView.findViewById<TextView>(ViewIds.favoriUrunEskiFiyat).hide()
            }
            else itemView.findViewById<TextView>(ViewIds.favoriUrunEskiFiyat).hide()
            itemView.findViewById<TextView>(ViewIds.favoriUrunIsim).text = listItem.isim
            // The listener captures the position at bind time. It stays correct after a removal
            // only because the fragment's notifyItemRangeChanged forces the remaining rows to be
            // bound again.
            itemView.setOnClickListener(FavoriClickListener(listener, position))
            // a long click toggles the delete button
            itemView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(view: View): Boolean {
                    // Only the GONE and VISIBLE states are toggled. A delete button that is
                    // INVISIBLE is left as it is.
                    if (itemView.findViewById<FrameLayout>(ViewIds.favoriUrunSilButton).visibility == View.GONE)
                        itemView.findViewById<FrameLayout>(ViewIds.favoriUrunSilButton).visibility = View.VISIBLE
                    else
                        if (itemView.findViewById<FrameLayout>(ViewIds.favoriUrunSilButton).visibility == View.VISIBLE)
                            itemView.findViewById<FrameLayout>(ViewIds.favoriUrunSilButton).visibility = View.GONE
                    listener.onItemSelected(position)
                    // Returning true consumes the long press, so the ordinary click listener does
                    // not also fire and open the item.
                    return true
                }
            })
            itemView.findViewById<FrameLayout>(ViewIds.favoriUrunSilButton).setOnClickListener(
                FavoriDeleteListener(listener, position))
        }

        private class FavoriClickListener(
            private val listener: FavoriListener,
            private val position: Int
        ) : View.OnClickListener {
            override fun onClick(view: View) {
                listener.openFavori(position)
            }
        }

        private class FavoriDeleteListener(
            private val listener: FavoriListener,
            private val position: Int
        ) : View.OnClickListener {
            override fun onClick(view: View) {
                listener.deleteFavori(position)
            }
        }
    }
}
