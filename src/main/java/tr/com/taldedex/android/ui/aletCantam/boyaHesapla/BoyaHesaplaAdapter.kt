/*
 * Shows each saved paint calculation as a row with the room name and a wall line and a ceiling
 * line, and passes taps on a row back to a listener by index. It reads the list it was given at
 * construction without copying it. The owner edits that list and calls notifyDataSetChanged to
 * update the rows. Each bind sets new click listeners that carry the row's current position.
 */
package tr.com.taldedex.android.ui.aletCantam.boyaHesapla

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
import tr.com.taldedex.android.ui.aletCantam.boyaHesapla.model.BoyaHesap

class BoyaHesaplaAdapter(
    private val context: Context,
    private val items: ArrayList<BoyaHesap>,
    private val listener: ItemActionListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindItem(listItem: BoyaHesap, listener: ItemActionListener, position: Int) {
            itemView.findViewById<TextView>(ViewIds.odaAdiText).setText(listItem.odaIsmi)
            // An entry with no wall litre value shows only the area. Otherwise the litres come
            // first, as "<litres>lt Duvar Boyası / <area> m²". The ceiling line below follows the
            // same rule.
            if(listItem.duvarLitre.isNullOrEmpty()){
                itemView.findViewById<TextView>(ViewIds.duvarBoyasiText).text = "${listItem.duvarAlan} m² için Duvar Boyası"
            }else{
                itemView.findViewById<TextView>(ViewIds.duvarBoyasiText).text = "${listItem.duvarLitre}lt Duvar Boyası / ${listItem.duvarAlan} m²"
            }
            if(listItem.tavanLitre.isNullOrEmpty()){
                itemView.findViewById<TextView>(ViewIds.tavanBoyasiText).text = "${listItem.tavanAlan} m² için Tavan Boyası"
            }else {
                itemView.findViewById<TextView>(ViewIds.tavanBoyasiText).text = "${listItem.tavanLitre}lt Tavan Boyası / ${listItem.tavanAlan} m²"
            }

            // Returning true marks the long press as handled, so the plain click listener does not
            // also fire.
            itemView.setOnLongClickListener {
                listener.onItemLongClick(position)
                true
            }
            itemView.setOnClickListener {
                listener.onClick(position)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only creates ItemViewHolder, so this cast holds for every holder.
        val itemHolder = holder as ItemViewHolder
        val listItem = items[position]
        itemHolder.bindItem(listItem, listener, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The parent supplies layout params, but attachToRoot is false because RecyclerView
        // attaches the row itself.
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_oda_boyamiktar, parent, false)
        return ItemViewHolder(view)
    }
}
