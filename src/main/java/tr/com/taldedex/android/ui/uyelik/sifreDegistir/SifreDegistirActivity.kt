/*
 * Change-password screen. It validates the current and new password fields, then sends both with
 * the signed-in account's CRM id and email. On success it swaps the form layout for the
 * confirmation layout. On failure it shows the server message in a dialog and leaves the form in
 * place, so the user can retry. A loading dialog covers the request, and the request's disposable
 * is kept in compositeDisposable.
 */
package tr.com.taldedex.android.ui.uyelik.sifreDegistir

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import tr.com.taldedex.android.R
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.mvp.BaseActivity
import tr.com.taldedex.android.common.SessionManager
import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.data.network.NetworkApi
import tr.com.taldedex.android.data.network.model.ApiResponse
import tr.com.taldedex.android.data.network.model.SifreDegistirModel

class SifreDegistirActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_sifre_degistir
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<TextView>(ViewIds.toolbar_title).text = "Şifre Değiştir"
        // The screen always opens with the form shown and the confirmation hidden; only a
        // successful request reverses this.
        findViewById<LinearLayout>(ViewIds.sifreDegistirildiLayout).visibility = View.GONE
        findViewById<LinearLayout>(ViewIds.sifreDegistirLayout).visibility = View.VISIBLE


        findViewById<Button>(ViewIds.sifreDegistirButton).setOnClickListener {
            // Nothing is sent unless validation passes; a failing check marks its field instead.
            if(isFormValid()){

                val suankiSifre = findViewById<EditText>(ViewIds.suankiSifreEdittext).text.toString()
                val yeniSifre = findViewById<EditText>(ViewIds.yeniSifreEditText).text.toString()
                // Requires a stored account with an email and a CRM id; each !! throws if that
                // value is null.
                val account = SessionManager.getAccount()!!
                val email = account.eposta!!
                dialogUtils.showLoading()
                compositeDisposable.add(NetworkApi.sifreDegistir(SifreDegistirModel(account.crmId!!.toInt(), email, suankiSifre, yeniSifre), object : ApiCallback<ApiResponse<Any>> {
                    override fun onSuccess(data: ApiResponse<Any>) {
                        dialogUtils.hideLoading()
                        findViewById<LinearLayout>(ViewIds.sifreDegistirLayout).visibility = View.GONE
                        findViewById<LinearLayout>(ViewIds.sifreDegistirildiLayout).visibility = View.VISIBLE
                    }

                    override fun onError(message: String) {
                        // The loading dialog is hidden on both the success and the error path, so
                        // it never stays up after a response.
                        dialogUtils.hideLoading()
                        dialogUtils.showMessage(message, null)
                    }
                }))
            }
        }
    }

    /**
     * Runs the checks in order and stops at the first failure, setting that field's error text and
     * focus. The current password is checked only for being empty.
     */
    private fun isFormValid(): Boolean {
        val suankiSifreText = findViewById<EditText>(ViewIds.suankiSifreEdittext).text.toString()
        val yeniSifreText = findViewById<EditText>(ViewIds.yeniSifreEditText).text.toString()

        if (suankiSifreText.isEmpty()) {
            findViewById<EditText>(ViewIds.suankiSifreEdittext).error = "Bu alan boş bırakılamaz."
            findViewById<EditText>(ViewIds.suankiSifreEdittext).requestFocus()
            return false
        }
        if (yeniSifreText.isEmpty()) {
            findViewById<EditText>(ViewIds.yeniSifreEditText).error = "Bu alan boş bırakılamaz."
            findViewById<EditText>(ViewIds.yeniSifreEditText).requestFocus()
            return false
        }
        // The bounds are inclusive: a 5-character password fails, 6 and 10 pass, and 11 fails.
        if (yeniSifreText.length < 6 || yeniSifreText.length > 10) {
            findViewById<EditText>(ViewIds.yeniSifreEditText).error =
                "Şifreniz 6 ile 10 karakter arası olmalıdır."
            findViewById<EditText>(ViewIds.yeniSifreEditText).requestFocus()
            return false
        }
        return true
    }


}
