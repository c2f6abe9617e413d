/*
 * Guards the agreement checkbox. Checking it while the shared accepted flag is false opens a
 * dialog, which cannot be cancelled, showing the activity's agreementText followed by kvkkText.
 * Accept sets the flag to true and keeps the box checked, and Reject sets it to false and unchecks
 * the box. The flag is a Ref.BooleanRef owned by the caller, so the caller reads the user's choice
 * from it.
 */
package tr.com.taldedex.android.ui.uyelik.uyeOl

import android.widget.CheckBox
import android.widget.CompoundButton
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import kotlin.jvm.internal.Ref
import tr.com.taldedex.android.R

class TermsCheckListener(private val activity: UyeOlActivity, private val accepted: Ref.BooleanRef): CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
        // Unchecking does nothing and leaves the flag as it was. Once the flag is true, checking
        // the box again skips the dialog.
        if (isChecked) {
            if (!accepted.element) {
                MaterialDialog.Builder(activity)
                        .title("Sözleşmeler")
                        .cancelable(false)
                        .content(activity.agreementText + activity.kvkkText)
                        .positiveColor(activity.resources.getColor(R.color.taldedexOrange))
                        .negativeColor(activity.resources.getColor(R.color.taldedexBlue))
                        .positiveText("Kabul Et")
                        .negativeText("Reddet")
                        .onNegative(DeclineListener(this))
                        .onPositive(AcceptListener(this)).build().show()
            }
        }
    }

    /**
     * Holds the outer listener so it can reach both the flag and the activity.
     */
    internal class DeclineListener(private val outer: TermsCheckListener): MaterialDialog.SingleButtonCallback {
        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
            dialog.dismiss()
            outer.accepted.element = false
            val checkBox: CheckBox = outer.activity.findViewById(R.id.sozlesmeCheckbox)
            // Unchecking here calls onCheckedChanged with false, which does nothing, so no dialog
            // loops.
            checkBox.isChecked = false
        }
    }

    internal class AcceptListener(private val outer: TermsCheckListener): MaterialDialog.SingleButtonCallback {
        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
            dialog.dismiss()
            outer.accepted.element = true
            val checkBox: CheckBox = outer.activity.findViewById(R.id.sozlesmeCheckbox)
            // The flag is already true when the box is set, so a repeated check callback would not
            // reopen the dialog.
            checkBox.isChecked = true
        }
    }
}
