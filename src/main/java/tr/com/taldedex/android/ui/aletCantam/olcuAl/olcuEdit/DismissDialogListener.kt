/*
 * Singleton MaterialDialog callback that ignores the pressed action and dismisses the dialog; it
 * holds no state.
 */
package tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

internal object DismissDialogListener : MaterialDialog.SingleButtonCallback {

    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        dialog.dismiss()
    }
}
