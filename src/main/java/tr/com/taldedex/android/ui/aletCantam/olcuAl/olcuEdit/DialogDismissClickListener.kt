/*
 * Stateless singleton platform dialog click handler that dismisses the dialog for any button.
 */
package tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit

import android.content.DialogInterface

internal object DialogDismissClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
