/*
 * SMS consent screen for the logged-in account. It formats the account's gsm number for display
 * and starts a 120-second countdown. A Handler runs tickTimer once per second, and each tick
 * redraws the remaining time and posts the next tick. When the count reaches zero, a dialog that
 * cannot be cancelled closes the screen. The destroyed flag turns any tick that runs after
 * onDestroy into a no-op.
 */
package tr.com.taldedex.android.ui.uyelik.uyeOl

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import kotlinx.android.synthetic.main.activity_kvkk_sms.*
import tr.com.taldedex.android.R
import tr.com.taldedex.android.mvp.BaseActivity
import tr.com.taldedex.android.common.SessionManager

class KvkkSmsActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_kvkk_sms
    }

    /**
     * This is assigned in the init block. The lambda checks destroyed first, so a tick still
     * queued on the handler after onDestroy does nothing.
     */
    private val tickTimer: () -> Unit
    private var phoneNumber: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        destroyed = false

        toolbar_title.text = "SMS Onayı"
        backButton.setOnClickListener { finish() }


        // This needs a logged-in account with a non-null gsm; the !! operators throw otherwise.
        val customer = SessionManager.getAccount()!!
        var gsm = customer.gsm!!

        // An 11-digit number such as "05321234567" becomes "0 (532) 123 45 67", and a 10-digit
        // "5321234567" becomes "(532) 123 45 67". Any other length is shown unchanged.
        if (gsm.length == 11) {
            val sb = StringBuilder()
            sb.append(gsm.substring(0, 1)).append(" (")
            sb.append(gsm.substring(1, 4)).append(") ")
            sb.append(gsm.substring(4, 7)).append(" ")
            sb.append(gsm.substring(7, 9)).append(" ")
            sb.append(gsm.substring(9, 11))
            gsm = sb.toString()
        } else if (gsm.length == 10) {
            val sb = StringBuilder("(")
            sb.append(gsm.substring(0, 3)).append(") ")
            sb.append(gsm.substring(3, 6)).append(" ")
            sb.append(gsm.substring(6, 8)).append(" ")
            sb.append(gsm.substring(8, 10))
            gsm = sb.toString()
        }

        phoneNumber = gsm

        phoneOrCardNumberText.text = phoneNumber

        layoutView.visibility = View.VISIBLE

        // The first tick shows the full count, then each tick posts the next one.
        handler.post(tickTimer)
    }

    private var destroyed = false
    /**
     * The first tick displays 120 and the last displayed value is 1. The tick after that sees 0
     * and shows the timeout dialog.
     */
    private var secondsRemaining = 120
    private val handler = Handler()

    @SuppressLint("SetTextI18n")
    private fun updateCountdown() {
        if (secondsRemaining == 0) {
            handler.removeCallbacks(tickTimer)

            val builder = MaterialDialog.Builder(this)
            builder.title("Uyarı")
            builder.cancelable(false)
            builder.content("KVKK izni için gönderilen SMS'i girme süreniz doldu.")
            builder.positiveText("Tamam")
            // Because the dialog is not cancelable, pressing its button is the only way to dismiss
            // it, and that finishes the activity.
            builder.onAny(MaterialDialog.SingleButtonCallback { d, w ->
                this@KvkkSmsActivity.finish()
            })

            builder.build().show()
        } else {
            // Show the remaining seconds and tick again after one second
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                phoneOrCardNumberInfoText.text = Html.fromHtml("<p>Telefonunuza SMS ile gelen\ngiriş kodunuzu <span style='color:#FF5A00'>$secondsRemaining</span> saniye içinde giriniz.</p>", Html.FROM_HTML_MODE_COMPACT)
            } else {
                @Suppress("DEPRECATION")
                phoneOrCardNumberInfoText.text = Html.fromHtml("<p>Telefonunuza SMS ile gelen\ngiriş kodunuzu <span style='color:#FF5A00'>$secondsRemaining</span> saniye içinde giriniz.</p>")
            }

            // The value is decremented only after it is shown, and then the next tick is scheduled
            // one second later.
            secondsRemaining -= 1
            handler.postDelayed(tickTimer, 1000)
        }
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        // The handler's queue is not cleared here; instead the destroyed flag makes a pending tick
        // skip updateCountdown.
        destroyed = true
        super.onDestroy()
    }

    init {
        tickTimer = { if (!destroyed) updateCountdown() }
    }
}
