/*
 * Stateless singleton MaterialDialog button callback that dismisses whichever dialog was clicked,
 * whatever action was pressed.
 */
package tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

internal object CancelDialogListener : MaterialDialog.SingleButtonCallback {

    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        dialog.dismiss()
    }
}
