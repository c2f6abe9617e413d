/*
 * Feeds a RecyclerView from a list of Magaza store records, one item_magaza_list row per store
 * showing name, address, a province–district line and an optional phone. onCreateViewHolder
 * inflates the row and wraps it in a StoreViewHolder, and onBindViewHolder hands that holder the
 * item, the shared listener and the row position. Clicks report only the position, so the listener
 * has to look the store up in the same list it gave this adapter.
 */
package tr.com.taldedex.android.ui.enYakinTaldedex

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import tr.com.taldedex.android.R
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.common.callback.ItemActionListener
import tr.com.taldedex.android.data.network.model.Magaza
import tr.com.taldedex.android.utils.ViewUtils

class StoreListAdapter(
        private val context: Context,
        private val list: ArrayList<Magaza>,
        private val listener: ItemActionListener
) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * The cast holds because onCreateViewHolder only ever returns StoreViewHolder; adding another
     * view type would need a matching change here.
     */
    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) =
        (holder as StoreViewHolder).bind(list[position], listener, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_magaza_list, parent, false)
        return StoreViewHolder(view)
    }

    class StoreViewHolder(itemView: View): androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView){

        @SuppressLint("SetTextI18n")
        fun bind(listItem: Magaza, listener: ItemActionListener, position: Int){
            // The lambda keeps the position from bind time, so the click reports the index this
            // row had when it was last bound.
            itemView.setOnClickListener { listener.onClick(position) }
            itemView.findViewById<TextView>(ViewIds.title).text = listItem.name
            itemView.findViewById<TextView>(ViewIds.description).text = listItem.adres
            // A store with il "Ankara" and ilce "Cankaya" shows "Ankara - Cankaya".
            itemView.findViewById<TextView>(ViewIds.ilce).text = listItem.il + " - " + listItem.ilce
            // Rows are recycled, so both branches are needed. Without the hide call, a reused row
            // could still show the previous store's phone.
            if(listItem.tel != null) {
                itemView.findViewById<TextView>(ViewIds.phone).text = "Tel: ${listItem.tel}"
                ViewUtils.show(itemView.findViewById<TextView>(ViewIds.phone))
            } else {
                ViewUtils.hide(itemView.findViewById<TextView>(ViewIds.phone))
            }
        }
    }
}
