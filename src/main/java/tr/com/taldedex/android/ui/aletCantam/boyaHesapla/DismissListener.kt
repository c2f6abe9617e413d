/*
 * Closes the dialog whatever button it is attached to; the activity uses it for "Hayır" on the
 * delete prompt.
 */
package tr.com.taldedex.android.ui.aletCantam.boyaHesapla

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

object DismissListener : MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        dialog.dismiss()
    }
}
