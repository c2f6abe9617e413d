/*
 * Shows a list of plain strings in a RecyclerView, one item_ililce row per entry with the string
 * as its title. onCreateViewHolder inflates the row into a StringViewHolder, and onBindViewHolder
 * passes it the entry, the listener and the position. A click sends only the row index, which the
 * listener maps back to its own list.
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

class StringListAdapter(
        private val context: Context,
        private val list: ArrayList<String>,
        private val listener: ItemActionListener
) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * The cast is valid because onCreateViewHolder creates nothing but StringViewHolder.
     */
    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) =
        (holder as StringViewHolder).bind(list[position], listener, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_ililce, parent, false)
        return StringViewHolder(view)
    }

    class StringViewHolder(itemView: View): androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView){

        @SuppressLint("SetTextI18n")
        fun bind(listItem: String, listener: ItemActionListener, position: Int){
            // The position is captured when the row is bound.
            itemView.setOnClickListener { listener.onClick(position) }
            itemView.findViewById<TextView>(ViewIds.title).text = listItem
        }
    }
}
