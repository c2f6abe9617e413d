package tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit

import d.a.a.b_2
import d.a.a.f_2

/**
 * Closes the dialog whichever button triggered it.
 */
internal object DismissDialogListener : f_2.m {

    override fun a(dialog: f_2, which: b_2) {
        dialog.dismiss()
    }
}
