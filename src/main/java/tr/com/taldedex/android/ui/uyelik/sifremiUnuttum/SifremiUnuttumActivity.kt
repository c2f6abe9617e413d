/*
 * Password-reset screen: the user enters an email, which can be prefilled from the "eposta" intent
 * extra, and requests a reset link. A click checks the address with AccountHelper, shows a loading
 * dialog and sends the request through NetworkApi.sifremiUnuttum. A successful response replaces
 * the form with a confirmation panel that shows the email. A failed response or an error shows a
 * toast and leaves the form as it was.
 */
package tr.com.taldedex.android.ui.uyelik.sifremiUnuttum

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import kotlinx.android.synthetic.main.activity_sifre_yenile.*
import tr.com.taldedex.android.R
import tr.com.taldedex.android.mvp.BaseActivity
import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.data.network.NetworkApi
import tr.com.taldedex.android.data.network.model.SifremiUnuttumResponse
import tr.com.taldedex.android.utils.AccountHelper

class SifremiUnuttumActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_sifre_yenile

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar_title.text = "Şifremi Unuttum"

        setupListeners()

        // The field is filled only when the extra is present and non-empty, so an empty extra
        // leaves it as the layout sets it.
        val email = intent.getStringExtra("eposta")

        if (email != null && !email.isEmpty())
            epostaGsmEdittext.setText(email)
    }

    private fun setupListeners() {
        backButton.setOnClickListener { finish() }

        sifreYenileButton.setOnClickListener {
            // The email is read at click time and captured by the callback, so the confirmation
            // shows exactly the address that was sent.
            val email = epostaGsmEdittext.text.toString()
            if (!AccountHelper.isValidEmail(email)) {
                showToast("Geçerli bir e-posta adresi giriniz!")
                return@setOnClickListener
            }

            dialogUtils.showLoading()
            // The subscription is added to compositeDisposable, which keeps it tied to this
            // activity.
            compositeDisposable.add(NetworkApi.sifremiUnuttum(email, object : ApiCallback<SifremiUnuttumResponse> {
                override fun onSuccess(data: SifremiUnuttumResponse) {
                    // Every branch of the callback hides the loading dialog, so it never stays
                    // open after a reply.
                    if (data.success) {
                        dialogUtils.hideLoading()

                        // The form is hidden and the confirmation panel is shown; the button on
                        // that panel simply closes the screen.
                        sifremiUnuttumLayout.visibility = View.GONE
                        resetLinkiGonderildiLayout.visibility = View.VISIBLE

                        emailAddress.text = email

                        giriseGitButton.setOnClickListener { finish() }
                    } else {
                        // A failed response without errorMessage only hides the loading dialog and
                        // shows no message.
                        if (data.errorMessage != null)
                            showToast(data.errorMessage)
                        dialogUtils.hideLoading()
                    }
                }


                override fun onError(message: String) {
                    showToast(message)
                    dialogUtils.hideLoading()
                }
            }))
        }
    }
}
