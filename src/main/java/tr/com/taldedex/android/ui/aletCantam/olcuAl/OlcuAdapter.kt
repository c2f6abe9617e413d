/*
 * Shows each Olcu entry as a grid cell with its name and a thumbnail decoded from its file path,
 * and forwards a tap or a long press on the cell to the ItemActionListener together with that
 * cell's position. The adapter keeps a reference to the caller's ArrayList rather than a copy, so
 * the owner edits that list in place and then calls notifyDataSetChanged to redraw.
 */
package tr.com.taldedex.android.ui.aletCantam.olcuAl

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.item_olcu.view.*

import tr.com.taldedex.android.R
import tr.com.taldedex.android.common.callback.ItemActionListener
import tr.com.taldedex.android.ui.aletCantam.olcuAl.model.Olcu

class OlcuAdapter(
    private val context: Context,
    private val list: ArrayList<Olcu>,
    private val listener: ItemActionListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as OlcuViewHolder).bind(list[position], context, listener, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Passing parent with attachToRoot false gives the cell the parent's layout params while
        // leaving it to RecyclerView to attach the view.
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_olcu, parent, false)
        return OlcuViewHolder(
            view
        )
    }

    class OlcuViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun bind(listItem: Olcu, context: Context, listener: ItemActionListener, position: Int) {
            // Fresh listeners are set on every bind, so a recycled view reports the position it is
            // bound to now, not the one it had before.
            itemView.setOnLongClickListener(ItemLongClickListener(listener, position))
            itemView.setOnClickListener(ItemClickListener(listener, position))
            itemView.olcuIsim.text = listItem.name
            // The stored value is a plain absolute path, and the "file:" prefix turns it into a
            // file URI that the content resolver can open.
            val path = "file:${listItem.filePath}"
            val bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(path))
            val width = bitmap!!.width
            val height = bitmap.height

            // Landscape images are turned 90 degrees clockwise for the thumbnail, as the editor
            // and the share in OlculerimActivity turn them.
            if (width > height) {
                val matrix = Matrix()
                matrix.postRotate(90f)
                val scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true)
                // Drawn through the 90 degree matrix, the result has its sides swapped, so a
                // 4000x3000 image becomes a 3000x4000 portrait thumbnail.
                val rotatedBitmap = Bitmap.createBitmap(
                    scaledBitmap,
                    0,
                    0,
                    scaledBitmap.width,
                    scaledBitmap.height,
                    matrix,
                    true
                ) //rotating bitmap
                itemView.olcuResim.setImageBitmap(rotatedBitmap)
            } else {
                itemView.olcuResim.setImageBitmap(bitmap)
            }
        }

        class ItemLongClickListener(
            private val listener: ItemActionListener,
            private val position: Int
        ) :
            View.OnLongClickListener {

            override fun onLongClick(p0: View?): Boolean {
                listener.onItemLongClick(position)
                // Returning true consumes the long press, so no click is fired after it.
                return true
            }

        }

        class ItemClickListener(private val listener: ItemActionListener, private val position: Int) :
            View.OnClickListener {

            override fun onClick(p0: View?) {
                listener.onClick(position)
            }

        }

    }
}
