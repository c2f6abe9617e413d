/*
 * Wraps MaterialDialog for one activity: showLoading and hideLoading work as a pair around one
 * non-cancelable spinner, kept in loading, while showMessage opens a separate dialog whose Tamam
 * button reports back through the callback.
 */
package tr.com.taldedex.android.utils

import android.app.Activity
import com.afollestad.materialdialogs.MaterialDialog
import tr.com.taldedex.android.common.callback.AuthCallback

/** Ekranların yükleniyor göstergesi ve bilgi mesajı diyalogları */
class LoadingDialog(private val activity: Activity) {
    private var loading: MaterialDialog? = null

    fun showLoading() {
        // Skips a second spinner while one is showing, so repeated calls never leave a spinner
        // that hideLoading can no longer reach, and shows nothing on a finishing activity.
        if (loading?.isShowing == true || activity.isFinishing) return
        loading = MaterialDialog.Builder(activity).content("Lütfen bekleyiniz...").progress(true, 0).cancelable(false).show()
    }

    fun hideLoading() {
        loading?.dismiss()
        // Clearing the reference lets the next showLoading build a fresh dialog.
        loading = null
    }

    /** Mesajı Tamam düğmesiyle gösterir; düğmeye basılınca geri çağırma true ile çalışır */
    fun showMessage(message: String?, callback: AuthCallback?) {
        if (activity.isFinishing) return
        MaterialDialog.Builder(activity).content(message ?: "").positiveText("Tamam").cancelable(false)
            .onPositive { dialog, _ ->
                dialog.dismiss()
                callback?.onResult(true)
            }.show()
    }
}
