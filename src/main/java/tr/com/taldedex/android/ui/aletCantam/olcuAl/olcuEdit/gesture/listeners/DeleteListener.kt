/*
 * Callback given the View whose delete control was pressed, so the caller can remove it.
 */
package tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit.gesture.listeners

import android.view.View

interface DeleteListener {
    fun onDelete(view: View)
}
