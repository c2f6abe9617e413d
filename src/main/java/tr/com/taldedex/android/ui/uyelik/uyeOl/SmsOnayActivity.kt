/*
 * Finishes a signup by checking an SMS code while a countdown limits how long the code can be
 * entered. onCreate reads the phone number, request id and area code from the intent, checks them
 * along with the static pendingUser, shows the formatted number, and then starts the countdown.
 * Submitting a code calls createKullanici. A returned token is stored, then fetchHesabim loads the
 * account, a SessionChangedEvent is posted and the screen closes. A Handler tick reschedules
 * itself once a second and closes the screen when the time runs out. onDestroy clears the network
 * subscriptions and sets a flag that stops further ticks.
 */
package tr.com.taldedex.android.ui.uyelik.uyeOl

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import org.greenrobot.eventbus.EventBus
import tr.com.taldedex.android.R
import tr.com.taldedex.android.common.SessionManager
import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.data.events.SessionChangedEvent
import tr.com.taldedex.android.data.network.NetworkApi
import tr.com.taldedex.android.data.network.model.ApiResponse
import tr.com.taldedex.android.data.network.model.HesabimModel
import tr.com.taldedex.android.data.network.model.OmicronKullaniciModel
import tr.com.taldedex.android.core.localcache.LocalCache
import tr.com.taldedex.android.mvp.BaseActivity

class SmsOnayActivity : BaseActivity() {

    /**
     * -1 means the extra was missing, and onCreate closes the screen in that case.
     */
    private var requestId: Int = -1
    private var gsmNumber = ""
    private var areaCode = ""
    private var formattedGsm = ""
    /**
     * Overwritten in initCountdown by the configured expiry, then lowered by one on each tick.
     */
    private var secondsLeft = 120
    private var destroyed = false
    private val handler = Handler()
    // Countdown tick; skipped once the activity has been destroyed
    private val tick: () -> Unit = { if (!destroyed) refreshCountdown() }

    companion object {
        /**
         * Static state shared with other screens. It must be set before this activity starts,
         * because the submit handler reads it with !!.
         */
        var pendingUser: OmicronKullaniciModel? = null
    }

    override fun getLayoutId() = R.layout.activity_kvkk_sms

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both string extras must be present, since !! throws otherwise. Empty values are caught
        // by the check below.
        gsmNumber = intent.getStringExtra("gsm")!!
        requestId = intent.getIntExtra("requestId", -1)
        areaCode = intent.getStringExtra("alankodu")!!

        if (gsmNumber.isEmpty() || requestId == -1 || pendingUser == null || areaCode.isEmpty()) {
            finish()
        }

        destroyed = false

        (findViewById<TextView>(R.id.toolbar_title)).text = "SMS Onayı"
        (findViewById<ImageView>(R.id.backButton)).setOnClickListener { finish() }
        // An 11-digit number such as 01234567890 becomes "0 (123) 456 78 90", and a 10-digit one
        // such as 1234567890 becomes "(123) 456 78 90". Any other length is shown unchanged.
        formattedGsm = if (gsmNumber.length == 11) gsmNumber.substring(0, 1) + " (" + gsmNumber.substring(1, 4) + ") " + gsmNumber.substring(4, 7) + " " + gsmNumber.substring(7, 9) + " " + gsmNumber.substring(9, 11) else if (gsmNumber.length == 10) "(" + gsmNumber.substring(0, 3) + ") " + gsmNumber.substring(3, 6) + " " + gsmNumber.substring(6, 8) + " " + gsmNumber.substring(8, 10) else gsmNumber

        findViewById<TextView>(R.id.phoneOrCardNumberText).text = "$areaCode $formattedGsm"

        (findViewById<LinearLayout>(R.id.layoutView)).visibility = View.VISIBLE

        initCountdown()
    }

    @SuppressLint("SetTextI18n")
    private fun initCountdown() {
        // The app settings and their expiry value must be non-null, otherwise !! throws.
        secondsLeft = SessionManager.getAppSettings()?.smsCodeExpireTime!!
        // The two-argument fromHtml only exists from API 24 (N), so older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            findViewById<TextView>(R.id.phoneOrCardNumberInfoText).text = Html.fromHtml("<p>Telefonunuza SMS ile gelen\ngiriş kodunuzu <span style='color:#FF5A00'>" + secondsLeft.toString() + "</span> saniye içinde giriniz.</p>", Html.FROM_HTML_MODE_COMPACT)
        else
            findViewById<TextView>(R.id.phoneOrCardNumberInfoText).text = Html.fromHtml("<p>Telefonunuza SMS ile gelen\ngiriş kodunuzu <span style='color:#FF5A00'>" + secondsLeft.toString() + "</span> saniye içinde giriniz.</p>")

        // post runs the first tick right away, so it redraws the full value before the one-second
        // steps begin.
        handler.post(ActionRunnable(tick))

        findViewById<Button>(R.id.girisYapVeyaIlerleButton).setOnClickListener {
            val smsKod = findViewById<EditText>(R.id.sifreEdittext).text.toString()

            // An empty code only shows a toast, and no request is sent.
            if (smsKod.isEmpty())
                Toast.makeText(this, "Lütfen GSM numaranıza gelen kodu giriniz.", Toast.LENGTH_SHORT).show()
            else {
                dialogUtils.showLoading()

                // Adding the call to compositeDisposable lets onDestroy cancel it if the screen
                // closes first.
                compositeDisposable.add(NetworkApi.createKullanici(pendingUser!!, smsKod, requestId, object : ApiCallback<ApiResponse<OmicronKullaniciModel>> {
                    override fun onSuccess(data: ApiResponse<OmicronKullaniciModel>) {
                        dialogUtils.hideLoading()

                        // If the response has no token, nothing more happens: the loading view is
                        // already hidden and the screen stays open for another try.
                        data.token?.let {
                            // The access token and the full token object are both stored before
                            // the account fetch starts.
                            SessionManager.setAccessToken(it.access_token)
                            LocalCache.setToken(it)

                            dialogUtils.showLoading()
                            compositeDisposable.add(NetworkApi.fetchHesabim(object : ApiCallback<HesabimModel> {
                                override fun onSuccess(data: HesabimModel) {
                                    SessionManager.saveAccount(data)
                                    dialogUtils.hideLoading()
                                    // The event reports whether SessionManager now holds an
                                    // account.
                                    EventBus.getDefault().post(SessionChangedEvent(SessionManager.getAccount() != null))

                                    finish()
                                }
                                override fun onError(message: String) {
                                    dialogUtils.hideLoading()
                                    // On failure the event is still posted, using whatever account
                                    // SessionManager holds, and the screen stays open.
                                    EventBus.getDefault().post(SessionChangedEvent(SessionManager.getAccount() != null))
                                    dialogUtils.hideLoading()
                                }
                            }))
                        }
                    }

                    override fun onError(message: String) {
                        dialogUtils.hideLoading()
                        // The server message is shown, and the user can submit another code.
                        dialogUtils.showMessage(message, null)
                    }
                }))
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun refreshCountdown() {
        // With an expiry of 3, the ticks show 3, 2 and 1. The fourth tick finds 0 and closes the
        // screen about three seconds after the start.
        if (secondsLeft == 0) {
            handler.removeCallbacks(ActionRunnable(tick))
            Toast.makeText(this, "GSM Doğrulama için gönderilen SMS'i girme süreniz doldu.", Toast.LENGTH_LONG).show()
            finish()
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                findViewById<TextView>(R.id.phoneOrCardNumberInfoText).text = Html.fromHtml("<p>Telefonunuza SMS ile gelen\ngiriş kodunuzu <span style='color:#FF5A00'>" + secondsLeft.toString() + "</span> saniye içinde giriniz.</p>", Html.FROM_HTML_MODE_COMPACT)
            else
                findViewById<TextView>(R.id.phoneOrCardNumberInfoText).text = Html.fromHtml("<p>Telefonunuza SMS ile gelen\ngiriş kodunuzu <span style='color:#FF5A00'>" + secondsLeft.toString() + "</span> saniye içinde giriniz.</p>")

            // The value is lowered after it is drawn, so the number shown is the time left at the
            // start of this second.
            secondsLeft--
            handler.postDelayed(ActionRunnable(tick), 1000)
        }
    }

    override fun onDestroy() {
        // Disposes the pending signup and account calls so their callbacks no longer run.
        compositeDisposable.clear()
        // Ticks that are still queued see this flag and stop without rescheduling.
        destroyed = true
        super.onDestroy()
    }
}
