/*
 * Shows a list of provinces as rows, each showing the province name and reporting a tap as its row
 * position. onCreateViewHolder inflates the shared row layout. onBindViewHolder casts the holder
 * and binds the item at that position. The click handler set during binding passes that position
 * to the listener, and the caller uses it to index its own list.
 */
package tr.com.taldedex.android.ui.uyelik.hesabim

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import tr.com.taldedex.android.R
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.common.callback.ItemActionListener
import tr.com.taldedex.android.data.network.model.Il

/**
 * Il modelini goruntulemek icin gerekli RecyclerView.Adapter sinifi.
 */
class IlAdapter(ctx: Context, private val items: ArrayList<Il>, private val listener: ItemActionListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The stored context is used only to inflate each row.
     */
    private val context : Context = ctx
    override fun getItemCount(): Int { return items.size }
    /**
     * The cast holds because onCreateViewHolder only creates IlViewHolder, and the position given
     * to the row is the one at bind time.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) { (holder as IlViewHolder).bind(items[position], listener, position) }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder { return IlViewHolder(LayoutInflater.from(context).inflate(R.layout.item_ililce, parent, false)) }

    class IlViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bind(listItem: Il, listener: ItemActionListener, position: Int) {
            // A new handler is set on each bind, so a recycled row reports the position of the
            // item it now shows.
            itemView.setOnClickListener(IlClickHandler(listener, position))
            val textView = itemView.findViewById<TextView>(ViewIds.title)
            textView.text = listItem.ilAd
        }

        /**
         * Tiklanan satirin konumunu listener'a iletir.
         */
        private class IlClickHandler(private val listener: ItemActionListener, private val position: Int) : View.OnClickListener {
            override fun onClick(v: View) { listener.onClick(position) }
        }
    }
}
