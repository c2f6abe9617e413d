/*
 * Runs a multi-step sign-in screen in which showStep reshapes a single form. A GSM entry is looked
 * up and answered with an SMS code. A member found by GSM or card number from intent extras picks
 * SMS or e-mail for a one-time code. Facebook login exchanges the profile id and e-mail for an
 * account. The fields carry state from one step to the next, such as requestId, gsm and crmId from
 * lookups and verificationCode from the e-mail request; steps 2 and 6 start a per-second countdown
 * on a UI-thread Handler that, at zero, offers to reopen the choice or start over. Every
 * successful path ends in onLoginSuccess, and setupListeners must run first because it creates the
 * Facebook callback manager that onActivityResult uses.
 */
package tr.com.taldedex.android.ui.uyelik.girisYap

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatRadioButton

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.karumi.dexter.PermissionToken

import com.afollestad.materialdialogs.MaterialDialog

import org.json.JSONObject

import tr.com.taldedex.android.R
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.common.DebugFlags
import tr.com.taldedex.android.common.SessionManager
import tr.com.taldedex.android.core.localcache.LocalCache
import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.data.events.SessionChangedEvent
import tr.com.taldedex.android.data.network.NetworkApi
import tr.com.taldedex.android.data.network.model.ApiResponse
import tr.com.taldedex.android.data.network.model.CrmGirisResponse
import tr.com.taldedex.android.data.network.model.Favori
import tr.com.taldedex.android.data.network.model.GirisOnayiResponse
import tr.com.taldedex.android.data.network.model.HesabimModel
import tr.com.taldedex.android.data.network.model.RequestIdResponse
import tr.com.taldedex.android.data.network.model.TokenResponse
import tr.com.taldedex.android.mvp.BaseActivity
import tr.com.taldedex.android.ui.uyelik.uyeOl.UyeOlActivity
import tr.com.taldedex.android.utils.LoginHelper
import tr.com.taldedex.android.utils.ViewUtils

class GirisYapActivity : BaseActivity() {
    override fun getLayoutId(): Int { return R.layout.activity_giris_yap }
    /**
     * Created in setupListeners and read in onActivityResult, so setupListeners must run before
     * any activity result arrives or reading this lateinit throws.
     */
    private lateinit var callbackManager: CallbackManager
    /**
     * Selects the message that countdown ticks show: 1 for the e-mail text, 2 for the SMS text, as
     * set by startCountdown; while it is 0, ticks update no text.
     */
    private var loginType = 0
    /**
     * Id returned by verifyKullanici and sent back with the SMS code in fetchKullaniciToken; a
     * returned -1 is never stored.
     */
    private var requestId = 0
    /**
     * Set from the crmGiris answer; sendEmailCode dereferences it with !!, so it must be set
     * before the e-mail option is used.
     */
    private var crmId: String? = null
    /**
     * Number used by the SMS flow: either the formatted entry from the main button or the
     * unformatted number from crmGiris, which sendSmsCode formats again.
     */
    private var gsm: String? = null
    /**
     * Code returned by girisOnayi; step 6 compares the entered code with it locally.
     */
    private var verificationCode: String? = null
    private var smsPermissionGranted = false
    /**
     * Spaced-out GSM, shown in step 5; in the card flow it holds the formatted card number until
     * crmGiris answers.
     */
    private var displayedNumber = ""
    /**
     * Spaced-out GSM, shown in step 2 and used as the GSM radio button's label.
     */
    private var formattedGsm = ""
    /**
     * Number shown in step 3: the formatted GSM in the GSM flow and the formatted card number in
     * the card flow.
     */
    private var phoneOrCardNumber = ""
    /**
     * E-mail from crmGiris, shown in step 6; it stays empty when the member has none.
     */
    private var email = ""
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so ticks
     * run on the UI thread and may touch views.
     */
    private val uiHandler = Handler()
    // One countdown tick; does nothing once the activity is destroyed
    private val countdownTask = Runnable {
        if (!activityDestroyed) updateCountdown()
    }
    private var activityDestroyed = false
    /**
     * Seconds left; startCountdown replaces the 120 start value with the settings value before any
     * tick runs.
     */
    private var remainingSeconds = 120

    @SuppressLint("SetTextI18n")
    private fun updateCountdown() {
        if (remainingSeconds == 0) {
            // Stops the chain; the return below also skips the repost at the end of the method.
            uiHandler.removeCallbacks(countdownTask)
            val options = arrayListOf("Giriş Bilgilerimi Göster", "Baştan Giriş Yap")
            MaterialDialog.Builder(this).apply {
                items(options)
                // Not cancelable, so the member can only leave the dialog by picking one of the
                // two options.
                cancelable(false)
                itemsCallback(object : MaterialDialog.ListCallback {
                    override fun onSelection(dialog: MaterialDialog?, itemView: View?, position: Int, text: CharSequence?) {
                        when (position) {
                            // Returns to the SMS or e-mail choice; sending a code from there
                            // restarts the countdown.
                            0 -> showStep(3)
                            1 -> {
                                // Clears the previous entry before the empty first form comes
                                // back.
                                findViewById<EditText>(ViewIds.epostaCredientalsEdittext).setText("")
                                showStep(0)
                                // steps 2/3 replaced the button's text and listener: step 0's again
                                findViewById<Button>(ViewIds.girisYapVeyaIlerleButton).text = "İlerle"
                                setupListeners()
                            }
                        }
                    }
                })
            }.build().show()
            return
        }
        when (loginType) {
            2 -> {
                // FROM_HTML_MODE_COMPACT exists from API 24 on; older versions use the
                // one-argument fromHtml with the same markup.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    findViewById<TextView>(ViewIds.phoneOrCardNumberInfoText).text =
                        Html.fromHtml("<p>Telefonunuza SMS ile gelen\ngiriş kodunuzu <span style='color:#FF5A00'>$remainingSeconds</span> saniye içinde giriniz.</p>",
                            Html.FROM_HTML_MODE_COMPACT
                        )
                } else {
                    findViewById<TextView>(ViewIds.phoneOrCardNumberInfoText).text =
                        Html.fromHtml("<p>Telefonunuza SMS ile gelen\ngiriş kodunuzu <span style='color:#FF5A00'>$remainingSeconds</span> saniye içinde giriniz.</p>")
                }
            }
            // Same e-mail text that startCountdown shows, refreshed with the current seconds.
            1 -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    findViewById<TextView>(ViewIds.phoneOrCardNumberInfoText).text =
                        Html.fromHtml("<p>Onay kodu mail adresinize go\u0308nderildi.\nLu\u0308tfen E-Postanızı kontrol ediniz. Gelen kutunuzda\ngo\u0308ru\u0308nmu\u0308yorsa SPAM E-Postanızı kontrol ediniz.\nGiriş kodunuzu <span style='color:#FF5A00'>$remainingSeconds</span> saniye içinde giriniz.</p>",
                            Html.FROM_HTML_MODE_COMPACT
                        )
                } else {
                    findViewById<TextView>(ViewIds.phoneOrCardNumberInfoText).text =
                        Html.fromHtml("<p>Onay kodu mail adresinize go\u0308nderildi.\nLu\u0308tfen E-Postanızı kontrol ediniz. Gelen kutunuzda\ngo\u0308ru\u0308nmu\u0308yorsa SPAM E-Postanızı kontrol ediniz.\nGiriş kodunuzu <span style='color:#FF5A00'>$remainingSeconds</span> saniye içinde giriniz.</p>")
                }
            }
        }
        // Decrementing after display makes the first tick show the full start value.
        remainingSeconds--
        uiHandler.postDelayed(countdownTask, 1000)
    }

    /**
     * Binds the first form's controls: back, the inert forgot-password link, sign-up, the main
     * button's GSM lookup and Facebook login. onCreate calls it, and so does the timeout dialog's
     * restart option; each call replaces the main button listener that steps 2 and 3 swapped in.
     */
    private fun setupListeners() {
        findViewById<ImageView>(ViewIds.backButton).setOnClickListener { finish() }

        findViewById<TextView>(ViewIds.sifremiUnuttumTextview).apply {
            ViewUtils.applyStyle(this)
            setOnClickListener(NoOpClickListener)
        }

        // Sign-up replaces this screen instead of stacking on top of it.
        findViewById<Button>(ViewIds.uyeOlButton).setOnClickListener {
            startActivity(Intent(applicationContext, UyeOlActivity::class.java))
            finish()
        }

        findViewById<Button>(ViewIds.girisYapVeyaIlerleButton).setOnClickListener {
            // Any entry of at least 10 characters is sent for lookup; shorter entries only get the
            // toast below.
            val enteredText = (findViewById<EditText>(ViewIds.epostaCredientalsEdittext)).text.toString()
            if (enteredText.length >= 10) {
                val normalized = LoginHelper.formatGsm(enteredText)!!
                // Stored for fetchKullaniciToken in step 2.
                gsm = normalized
                NetworkApi.verifyKullanici(normalized, object : ApiCallback<RequestIdResponse> {
                        override fun onSuccess(data: RequestIdResponse) {
                            // -1 is the answer for a number with no member; any other value is the
                            // id that the code check needs.
                            if (data.requestId != -1) {
                                requestId = data.requestId
                                showStep(2)
                            } else {
                                Toast.makeText(this@GirisYapActivity, "Bu numaraya kayıtlı bir kullanıcı bulunamadı.", Toast.LENGTH_SHORT).show()
                            }
                        }
                        // A failed request shows the same message as an unknown number.
                        override fun onError(message: String) {
                            Toast.makeText(this@GirisYapActivity, "Bu numaraya kayıtlı bir kullanıcı bulunamadı.", Toast.LENGTH_SHORT).show()
                        }
                    })
            } else {
                Toast.makeText(this@GirisYapActivity, "Lütfen GSM numaranızı giriniz.", Toast.LENGTH_SHORT).show()
            }
        }

        // Created here so that onActivityResult can pass the Facebook login result back to
        // LoginManager.
        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult?) {
                // A null result is treated as a failed login, and the Facebook session is dropped.
                if (result == null) {
                    LoginManager.getInstance().logOut()
                } else {
                    fetchFacebookProfile(result.accessToken)
                }
            }

            override fun onCancel() {
            }

            override fun onError(error: FacebookException?) {
            }
        })
        // Asks only for the e-mail read permission; the result returns through onActivityResult to
        // the callback above.
        findViewById<FrameLayout>(ViewIds.fbLoginButton).setOnClickListener {
            LoginManager.getInstance().logInWithReadPermissions(this@GirisYapActivity, arrayListOf("email"))
        }
        ViewUtils.applyStyle(findViewById<FrameLayout>(ViewIds.fbLoginButton))
    }

    /**
     * Requests the Facebook user's id and email fields and signs in through facebookGiris only
     * when both are present. A server error logs out of Facebook and sends the user to sign-up
     * instead.
     */
    private fun fetchFacebookProfile(accessToken: AccessToken) {
        val graphRequest = GraphRequest.newMeRequest(accessToken, object : GraphRequest.GraphJSONObjectCallback {
            override fun onCompleted(jsonObject: JSONObject?, response: GraphResponse?) {
                if (DebugFlags.isDebug()) {
                    Log.e("response", response!!.rawResponse)
                }
                // Stays true unless both fields are read. The id is read only after the e-mail
                // succeeds, so a missing e-mail skips it, and a null object fails at the e-mail
                // read.
                var failed = true
                var email = ""
                var fbId = ""
                try {
                    email = jsonObject!!.getString("email")
                    try {
                        fbId = jsonObject.getString("id")
                        failed = false
                    } catch (e: Exception) {
                    }
                } catch (e: Exception) {
                }
                if (failed) {
                    showToast(getString(R.string.email_adresi_bulunamadi))
                } else {
                    dialogUtils.showLoading()
                    compositeDisposable.add(
                        NetworkApi.facebookGiris(email, fbId, object : ApiCallback<HesabimModel> {
                            override fun onSuccess(data: HesabimModel) {
                                dialogUtils.hideLoading()
                                onLoginSuccess(data)
                            }

                            // Any error is handled as sign-up, after the Facebook session is
                            // dropped.
                            override fun onError(message: String) {
                                LoginManager.getInstance().logOut()
                                dialogUtils.hideLoading()
                                startActivity(Intent(applicationContext, UyeOlActivity::class.java))
                                finish()
                            }
                        })
                    )
                }
            }
        })
        val graphRequestParams = Bundle()
        // Limits the request to the two fields the callback reads.
        graphRequestParams.putString("fields", "id,email")
        graphRequest.parameters = graphRequestParams
        graphRequest.executeAsync()
    }

    // Step 3, GSM: the code goes by SMS to the member's number and is entered in step 2
    private fun sendSmsCode() {
        // Here gsm holds the unformatted crmGiris number, so it is formatted again before the
        // lookup; the click that called this method opened the loading dialog.
        compositeDisposable.add(NetworkApi.verifyKullanici(LoginHelper.formatGsm(gsm!!)!!, object : ApiCallback<RequestIdResponse> {
            override fun onSuccess(data: RequestIdResponse) {
                dialogUtils.hideLoading()
                // Same -1 rule as the main button's lookup; the new requestId replaces any earlier
                // one.
                if (data.requestId != -1) {
                    requestId = data.requestId
                    showStep(2)
                } else showToast("Bu numaraya kayıtlı bir kullanıcı bulunamadı.")
            }
            override fun onError(message: String) {
                dialogUtils.hideLoading()
                showToast(message)
            }
        }))
    }

    // Step 3, e-mail: the server mails the code and answers it; step 6 checks what the member enters
    private fun sendEmailCode() {
        // crmId must have been set by crmGiris; a null value throws here at the !!.
        compositeDisposable.add(NetworkApi.girisOnayi(crmId!!, object : ApiCallback<GirisOnayiResponse> {
            override fun onSuccess(data: GirisOnayiResponse) {
                dialogUtils.hideLoading()
                // Kept for the local comparison in step 6.
                verificationCode = data.code
                showStep(6)
            }
            override fun onError(message: String) {
                dialogUtils.hideLoading()
                showToast(message)
            }
        }))
    }

    /**
     * Common end of every login path: it saves the account, posts whether a session now exists,
     * hides the keyboard, then calls fetchFavorilerim and sets the logged-in flag from that call's
     * outcome. The screen closes whether the call succeeds or fails.
     */
    private fun onLoginSuccess(data: HesabimModel) {
        SessionManager.saveAccount(data)
        data.crmId = crmId
        // The event carries whether SessionManager now returns an account.
        org.greenrobot.eventbus.EventBus.getDefault().post(SessionChangedEvent(SessionManager.getAccount() != null))
        hideKeyboard()
        NetworkApi.fetchFavorilerim(object : ApiCallback<ApiResponse<List<Favori>>> {
            override fun onSuccess(data: ApiResponse<List<Favori>>) {
                // A response whose success is false also marks the session as not logged in.
                SessionManager.setLoggedIn(data.success)
                finish()
            }

            override fun onError(message: String) {
                SessionManager.setLoggedIn(false)
                finish()
            }
        })
    }

    /**
     * Does nothing when no view has focus, because there is then no window token to hide the
     * keyboard from.
     */
    private fun hideKeyboard() {
        currentFocus?.let {
            val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun startCountdown(type: Int) {
        when (type) {
            1 -> {
                remainingSeconds = SessionManager.getAppSettings()?.emailCodeExpireTime!!
                loginType = 1
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    findViewById<TextView>(ViewIds.phoneOrCardNumberInfoText).text =
                        Html.fromHtml(
                            "<p>Onay kodu mail adresinize go\u0308nderildi.\nLu\u0308tfen E-Postanızı kontrol ediniz. Gelen kutunuzda\ngo\u0308ru\u0308nmu\u0308yorsa SPAM E-Postanızı kontrol ediniz.\nGiriş kodunuzu <span style='color:#FF5A00'>$remainingSeconds</span> saniye içinde giriniz.</p>",
                            Html.FROM_HTML_MODE_COMPACT
                        )
                } else {
                    findViewById<TextView>(ViewIds.phoneOrCardNumberInfoText).text =
                        Html.fromHtml("<p>Onay kodu mail adresinize go\u0308nderildi.\nLu\u0308tfen E-Postanızı kontrol ediniz. Gelen kutunuzda\ngo\u0308ru\u0308nmu\u0308yorsa SPAM E-Postanızı kontrol ediniz.\nGiriş kodunuzu <span style='color:#FF5A00'>$remainingSeconds</span> saniye içinde giriniz.</p>")
                }
            }
            2 -> {
                remainingSeconds = SessionManager.getAppSettings()?.smsCodeExpireTime!!
                loginType = 2
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    findViewById<TextView>(ViewIds.phoneOrCardNumberInfoText).text =
                        Html.fromHtml(
                            "<p>Telefonunuza SMS ile gelen\ngiriş kodunuzu <span style='color:#FF5A00'>$remainingSeconds</span> saniye içinde giriniz.</p>",
                            Html.FROM_HTML_MODE_COMPACT
                        )
                } else {
                    findViewById<TextView>(ViewIds.phoneOrCardNumberInfoText).text =
                        Html.fromHtml("<p>Telefonunuza SMS ile gelen\ngiriş kodunuzu <span style='color:#FF5A00'>$remainingSeconds</span> saniye içinde giriniz.</p>")
                }
            }
        }
        // A second lookup restarts the count instead of running a second chain of ticks
        uiHandler.removeCallbacks(countdownTask)
        // Posted rather than called directly, so the first tick runs after the caller has finished
        // arranging the step's views.
        uiHandler.post(countdownTask)
    }

    /**
     * Every call first hides the same set of views, then shows the ones the step needs. The main
     * entry field is not in that set, so each branch either leaves its visibility alone or sets
     * it. Steps: 0 first form, 1 password form, 2 SMS code entry, 3 choice between SMS and e-mail,
     * 4 forgot-password form, 5 link-sent notice, 6 e-mail code entry. Steps 2, 3 and 6 replace
     * the main button's listener; the other steps keep whichever listener was set last.
     */
    @SuppressLint("SetTextI18n")
    fun showStep(step: Int) {
        // The title is reset because step 4 changes it.
        findViewById<TextView>(ViewIds.toolbar_title).text = "Giriş Yap"
        findViewById<LinearLayout>(ViewIds.socialLoginButtonsLayout).visibility = View.GONE
        findViewById<TextView>(ViewIds.socialOrNormalText).visibility = View.GONE
        findViewById<EditText>(ViewIds.sifreEdittext).visibility = View.GONE
        findViewById<TextView>(ViewIds.sifremiUnuttumTextview).visibility = View.GONE
        findViewById<Button>(ViewIds.girisYapVeyaIlerleButton).visibility = View.GONE
        findViewById<Button>(ViewIds.uyeOlButton).visibility = View.GONE
        findViewById<ImageView>(ViewIds.epostaCredientalsEdittextUpperDots).visibility = View.GONE
        findViewById<TextView>(ViewIds.phoneOrCardNumberText).visibility = View.GONE
        findViewById<TextView>(ViewIds.phoneOrCardNumberInfoText).visibility = View.GONE
        findViewById<TextView>(ViewIds.warningTextview).visibility = View.GONE
        findViewById<RadioGroup>(ViewIds.taldedexKartBilgilerRadioGroup).visibility = View.GONE
        when (step) {
            0 -> {
                if ((findViewById<EditText>(ViewIds.epostaCredientalsEdittext)).visibility == View.GONE) {
                    (findViewById<EditText>(ViewIds.epostaCredientalsEdittext)).visibility = View.VISIBLE
                }
                findViewById<ImageView>(ViewIds.epostaCredientalsEdittextUpperDots).visibility = View.VISIBLE
                findViewById<LinearLayout>(ViewIds.socialLoginButtonsLayout).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.socialOrNormalText).visibility = View.VISIBLE
                findViewById<Button>(ViewIds.uyeOlButton).visibility = View.VISIBLE
                findViewById<Button>(ViewIds.girisYapVeyaIlerleButton).visibility = View.VISIBLE
            }
            1 -> {
                findViewById<LinearLayout>(ViewIds.socialLoginButtonsLayout).visibility = View.VISIBLE
                if ((findViewById<EditText>(ViewIds.epostaCredientalsEdittext)).visibility == View.GONE) {
                    (findViewById<EditText>(ViewIds.epostaCredientalsEdittext)).visibility = View.VISIBLE
                }
                findViewById<ImageView>(ViewIds.epostaCredientalsEdittextUpperDots).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.socialOrNormalText).visibility = View.VISIBLE
                findViewById<Button>(ViewIds.girisYapVeyaIlerleButton).visibility = View.VISIBLE
                findViewById<Button>(ViewIds.girisYapVeyaIlerleButton).text = "Giriş Yap"
                (findViewById<EditText>(ViewIds.sifreEdittext)).hint = "Şifre"
                findViewById<TextView>(ViewIds.sifremiUnuttumTextview).visibility = View.VISIBLE
                (findViewById<EditText>(ViewIds.sifreEdittext)).visibility = View.VISIBLE
            }
            2 -> {
                // Start SMS countdown
                startCountdown(2)
                (findViewById<EditText>(ViewIds.epostaCredientalsEdittext)).visibility = View.GONE
                findViewById<ImageView>(ViewIds.epostaCredientalsEdittextUpperDots).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.phoneOrCardNumberInfoText).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.phoneOrCardNumberText).visibility = View.VISIBLE
                findViewById<Button>(ViewIds.girisYapVeyaIlerleButton).visibility = View.VISIBLE
                findViewById<Button>(ViewIds.girisYapVeyaIlerleButton).text = "Kodu Doğrula"
                (findViewById<EditText>(ViewIds.sifreEdittext)).visibility = View.VISIBLE
                (findViewById<EditText>(ViewIds.sifreEdittext)).setText("")
                (findViewById<EditText>(ViewIds.sifreEdittext)).hint = "Onay kodu"
                // Fixed text shown until the countdown's first posted tick replaces it with the
                // live seconds.
                findViewById<TextView>(ViewIds.phoneOrCardNumberInfoText).text =
                    "Telefonunuza SMS ile gelen\ngiriş kodunuzu 3.19 dakika içinde giriniz."
                findViewById<TextView>(ViewIds.phoneOrCardNumberText).text = formattedGsm
                // Replaces the GSM lookup listener; each tap sends the entered code together with
                // the stored gsm and requestId.
                findViewById<Button>(ViewIds.girisYapVeyaIlerleButton).setOnClickListener {
                    val smsCode = (findViewById<EditText>(ViewIds.sifreEdittext)).text.toString()
                    val disposable = NetworkApi.fetchKullaniciToken(gsm!!, requestId, smsCode, object : ApiCallback<TokenResponse> {
                        override fun onSuccess(data: TokenResponse) {
                            // A non-empty errorMessage in a successful response means the code was
                            // rejected; only an absent or empty one counts as a match.
                            if (data.errorMessage!=null && data.errorMessage.isNotEmpty())
                                dialogUtils.showMessage("Yanlış bir kod girdiniz.", null)
                            else {
                                // The token is saved to both stores before fetchHesabim, which
                                // takes no token argument.
                                LocalCache.setToken(data)
                                SessionManager.setAccessToken(data.access_token)
                                dialogUtils.showLoading()
                                val hesabimDisposable = NetworkApi.fetchHesabim(object : ApiCallback<HesabimModel> {
                                    override fun onSuccess(data: HesabimModel) {
                                        dialogUtils.hideLoading()
                                        onLoginSuccess(data)
                                    }
                                    override fun onError(message: String) {
                                        dialogUtils.hideLoading()
                                        showToast(message)
                                    }
                                })
                                compositeDisposable.add(hesabimDisposable)
                            }
                        }
                        // Any request failure is also shown as a wrong code.
                        override fun onError(message: String) {
                            dialogUtils.showMessage("Yanlış bir kod girdiniz.", null)
                        }
                    })
                    compositeDisposable.add(disposable)
                }
            }
            3 -> {
                findViewById<ImageView>(ViewIds.epostaCredientalsEdittextUpperDots).visibility = View.VISIBLE
                (findViewById<EditText>(ViewIds.epostaCredientalsEdittext)).visibility = View.GONE
                findViewById<TextView>(ViewIds.warningTextview).visibility = View.VISIBLE
                // Shown with whatever text it already holds; the crmGiris handlers set that text
                // just before they call this step.
                findViewById<TextView>(ViewIds.phoneOrCardNumberInfoText).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.phoneOrCardNumberText).visibility = View.VISIBLE
                findViewById<Button>(ViewIds.girisYapVeyaIlerleButton).visibility = View.VISIBLE
                findViewById<Button>(ViewIds.girisYapVeyaIlerleButton).text = "Seçim Yapınız"
                (findViewById<AppCompatRadioButton>(ViewIds.radioButtonEmail)).isChecked = false
                (findViewById<AppCompatRadioButton>(ViewIds.radioButtonGsm)).isChecked = false
                // Until a radio button is picked, the main button only asks for a choice.
                findViewById<Button>(ViewIds.girisYapVeyaIlerleButton).setOnClickListener { showToast("Bir seçim yapınız.") }
                findViewById<TextView>(ViewIds.phoneOrCardNumberText).text = phoneOrCardNumber
                findViewById<RadioGroup>(ViewIds.taldedexKartBilgilerRadioGroup).visibility = View.VISIBLE
                // Each pick swaps the button's text and action. Both actions open the loading
                // dialog, and the send methods close it in their callbacks.
                findViewById<RadioGroup>(ViewIds.taldedexKartBilgilerRadioGroup).setOnCheckedChangeListener { _, checkedId ->
                    when (checkedId) {
                        R.id.radioButtonGsm -> {
                            findViewById<Button>(ViewIds.girisYapVeyaIlerleButton).text = "SMS ile Onay Kodu Gönder"
                            findViewById<Button>(ViewIds.girisYapVeyaIlerleButton).setOnClickListener { dialogUtils.showLoading(); sendSmsCode() }
                        }
                        R.id.radioButtonEmail -> {
                            findViewById<Button>(ViewIds.girisYapVeyaIlerleButton).text = "E-Posta ile Onay Kodu Gönder"
                            findViewById<Button>(ViewIds.girisYapVeyaIlerleButton).setOnClickListener { dialogUtils.showLoading(); sendEmailCode() }
                        }
                    }
                }
            }
            4 -> {
                findViewById<TextView>(ViewIds.phoneOrCardNumberInfoText).visibility = View.VISIBLE
                findViewById<ImageView>(ViewIds.epostaCredientalsEdittextUpperDots).visibility = View.VISIBLE
                if ((findViewById<EditText>(ViewIds.epostaCredientalsEdittext)).visibility == View.GONE) {
                    (findViewById<EditText>(ViewIds.epostaCredientalsEdittext)).visibility = View.VISIBLE
                }
                findViewById<Button>(ViewIds.girisYapVeyaIlerleButton).visibility = View.VISIBLE
                (findViewById<EditText>(ViewIds.epostaCredientalsEdittext)).setText("E-posta")
                findViewById<Button>(ViewIds.girisYapVeyaIlerleButton).text = "Şifre Değiştirme Linki Gönder"
                findViewById<TextView>(ViewIds.phoneOrCardNumberInfoText).text =
                    "E-posta adresinizi yazın.\nSize şifrenizi yenileyebileceğiniz bir e-posta göndereceğiz."
                findViewById<TextView>(ViewIds.toolbar_title).text = "Şifremi Unuttum"
            }
            5 -> {
                (findViewById<EditText>(ViewIds.epostaCredientalsEdittext)).visibility = View.GONE
                findViewById<Button>(ViewIds.girisYapVeyaIlerleButton).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.phoneOrCardNumberText).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.phoneOrCardNumberInfoText).visibility = View.VISIBLE
                // Once crmGiris has answered, displayedNumber holds the formatted GSM.
                findViewById<TextView>(ViewIds.phoneOrCardNumberText).text = displayedNumber
                findViewById<Button>(ViewIds.girisYapVeyaIlerleButton).text = "Ana Sayfaya Do\u0308n"
                findViewById<TextView>(ViewIds.phoneOrCardNumberInfoText).text =
                    "S\u0327ifre deg\u0306is\u0327tirme linki mail adresine bas\u0327arıyla go\u0308nderildi.\nLu\u0308tfen E-Postanızı kontrol ediniz. Gelen kutunuzda\ngo\u0308ru\u0308nmu\u0308yorsa SPAM E-Postanızı kontrol edin."
            }
            6 -> {
                // Counts down the e-mail code lifetime taken from the settings.
                startCountdown(1)
                (findViewById<EditText>(ViewIds.epostaCredientalsEdittext)).visibility = View.GONE
                findViewById<ImageView>(ViewIds.epostaCredientalsEdittextUpperDots).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.phoneOrCardNumberInfoText).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.phoneOrCardNumberText).visibility = View.VISIBLE
                findViewById<Button>(ViewIds.girisYapVeyaIlerleButton).visibility = View.VISIBLE
                findViewById<Button>(ViewIds.girisYapVeyaIlerleButton).text = "Kodu Doğrula"
                (findViewById<EditText>(ViewIds.sifreEdittext)).visibility = View.VISIBLE
                (findViewById<EditText>(ViewIds.sifreEdittext)).hint = "Onay kodu"
                (findViewById<EditText>(ViewIds.sifreEdittext)).setText("")
                findViewById<TextView>(ViewIds.phoneOrCardNumberInfoText).text =
                    "Onay kodu mail adresine bas\u0327arıyla go\u0308nderildi.\nLu\u0308tfen E-Postanızı kontrol ediniz. Gelen kutunuzda\ngo\u0308ru\u0308nmu\u0308yorsa SPAM E-Postanızı kontrol edin."
                findViewById<TextView>(ViewIds.phoneOrCardNumberText).text = email
                findViewById<Button>(ViewIds.girisYapVeyaIlerleButton).setOnClickListener {
                    // The check is local: the entered text passes through LoginHelper.normalize
                    // and must equal the code girisOnayi returned, and a wrong code sends no
                    // request.
                    if (verificationCode == LoginHelper.normalize(
                            (findViewById<EditText>(ViewIds.sifreEdittext)).text.toString())
                    ) {
                        dialogUtils.showLoading()
                        val disposable = NetworkApi.fetchHesabim(
                            object : ApiCallback<HesabimModel> {
                                override fun onSuccess(data: HesabimModel) {
                                    dialogUtils.hideLoading()
                                    onLoginSuccess(data)
                                }
                                override fun onError(message: String) {
                                    dialogUtils.hideLoading()
                                    showToast(message)
                                }
                            }
                        )
                        compositeDisposable.add(disposable)
                    } else {
                        dialogUtils.showMessage("Yanlış bir kod girdiniz.", null)
                    }
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        com.karumi.dexter.Dexter.withActivity(this).withPermission("android.permission.RECEIVE_SMS")
            .withListener(object : com.karumi.dexter.listener.single.PermissionListener {
                override fun onPermissionDenied(response: com.karumi.dexter.listener.PermissionDeniedResponse?) {
                    // The listener only records the answer in smsPermissionGranted.
                    smsPermissionGranted = false
                }

                override fun onPermissionGranted(response: com.karumi.dexter.listener.PermissionGrantedResponse?) {
                    smsPermissionGranted = true
                }

                override fun onPermissionRationaleShouldBeShown(request: com.karumi.dexter.listener.PermissionRequest?, token: PermissionToken?) {
                }
            })
            .check()
        activityDestroyed = false
        findViewById<TextView>(ViewIds.toolbar_title).text = "Giriş Yap"
        // setupListeners runs before showStep(0) and before any Facebook result can reach
        // onActivityResult.
        setupListeners()
        showStep(0)
        // Only an existing, unexpired Facebook token triggers a logout; an expired or missing one
        // is left as it is.
        if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken()!!.isExpired)
            LoginManager.getInstance().logOut()
        val preLoginArg = intent.getStringExtra("prelogin_arg")
        val preLoginType = intent.getStringExtra("type")
        // Both extras must be present and non-empty; a type other than email, gsm or card does
        // nothing.
        if (preLoginArg != null && preLoginArg.isNotEmpty() && preLoginType != null && preLoginType.isNotEmpty()) {
            when (preLoginType) {
                "email" -> (findViewById<EditText>(ViewIds.epostaCredientalsEdittext)).setText(
                    preLoginArg
                )
                "gsm" -> {
                    (findViewById<EditText>(ViewIds.epostaCredientalsEdittext)).clearFocus()
                    dialogUtils.showLoading()
                    // This branch sends "2" with the GSM, and the card branch sends "3" with the
                    // card number; both answers supply the member's GSM, e-mail and crmId.
                    val disposable = NetworkApi.crmGiris("2", preLoginArg,
                        object : ApiCallback<CrmGirisResponse> {
                            @SuppressLint("SetTextI18n")
                            override fun onSuccess(data: CrmGirisResponse) {
                                // Spaces out the server's GSM: 11 characters such as 01234567890
                                // become 0 (123) 456 78 90, 10 characters such as 1234567890
                                // become (123) 456 78 90, and other lengths are shown unchanged. A
                                // null gsm throws at the !!.
                                when (data.gsm!!.length) {
                                    11 -> {
                                        displayedNumber = "${data.gsm.substring(0, 1)} (${data.gsm.substring(1, 4)}) ${data.gsm.substring(4, 7)} ${data.gsm.substring(7, 9)} ${data.gsm.substring(9, 11)}"
                                        formattedGsm = displayedNumber
                                    }
                                    10 -> {
                                        displayedNumber = "(${data.gsm.substring(0, 3)}) ${data.gsm.substring(3, 6)} ${data.gsm.substring(6, 8)} ${data.gsm.substring(8, 10)}"
                                        formattedGsm = displayedNumber
                                    }
                                    else -> {
                                        formattedGsm = data.gsm
                                        displayedNumber=data.gsm
                                    }
                                }
                                // Without an e-mail the e-mail choice is hidden, which leaves SMS
                                // as the only option in step 3.
                                if (data.eposta != null && data.eposta.isNotEmpty()) {
                                    email = data.eposta
                                    findViewById<RadioButton>(ViewIds.radioButtonEmail).text = data.eposta
                                    findViewById<RadioButton>(ViewIds.radioButtonEmail).visibility = View.VISIBLE
                                } else findViewById<RadioButton>(ViewIds.radioButtonEmail).visibility = View.GONE

                                findViewById<RadioButton>(ViewIds.radioButtonGsm).text = formattedGsm
                                crmId = data.crmId
                                gsm = data.gsm
                                phoneOrCardNumber = displayedNumber
                                // Step 3 shows this text without setting it, so it has to be set
                                // before the call.
                                findViewById<TextView>(ViewIds.phoneOrCardNumberInfoText).text =
                                    "Onay kodunu göndermemiz için GSM Numaranıza\nkayıtlı bilgilerinizden birini seçiniz."
                                showStep(3)
                                dialogUtils.hideLoading()
                            }

                            override fun onError(message: String) {
                                Toast.makeText(this@GirisYapActivity, message, Toast.LENGTH_SHORT).show()
                                dialogUtils.hideLoading()
                            }
                        })
                    compositeDisposable.add(disposable)
                }
                "card" -> {
                    // The card number needs at least 16 characters, or substring throws; for
                    // example, 1234567812345678 is shown as 1234 5678 1234 5678.
                    displayedNumber = "${preLoginArg.substring(0, 4)} ${preLoginArg.substring(
                            4,
                            8
                        )} ${preLoginArg.substring(8, 12)} ${preLoginArg.substring(12, 16)}"
                    // phoneOrCardNumber keeps the card form for step 3, while displayedNumber is
                    // overwritten below with the formatted GSM.
                    phoneOrCardNumber = displayedNumber
                    (findViewById<EditText>(ViewIds.epostaCredientalsEdittext)).clearFocus()
                    dialogUtils.showLoading()
                    val disposable = NetworkApi.crmGiris(
                        "3", preLoginArg, object : ApiCallback<CrmGirisResponse> {
                            override fun onSuccess(data: CrmGirisResponse) {
                                // Same GSM formatting as in the gsm branch.
                                when (data.gsm!!.length) {
                                    11 -> {
                                        displayedNumber = "${data.gsm.substring(0, 1)} (${data.gsm.substring(1, 4)}) ${data.gsm.substring(4, 7)} ${data.gsm.substring(7, 9)} ${data.gsm.substring(9, 11)}"
                                        formattedGsm = displayedNumber
                                    }
                                    10 -> {
                                        displayedNumber = "(${data.gsm.substring(0, 3)}) ${data.gsm.substring(3, 6)} ${data.gsm.substring(6, 8)} ${data.gsm.substring(8, 10)}"
                                        formattedGsm = displayedNumber
                                    }
                                    else -> {
                                        formattedGsm = data.gsm
                                        displayedNumber=data.gsm
                                    }
                                }
                                if (data.eposta != null && data.eposta.isNotEmpty()) {
                                    email = data.eposta
                                    findViewById<RadioButton>(ViewIds.radioButtonEmail).text = data.eposta
                                    findViewById<RadioButton>(ViewIds.radioButtonEmail).visibility = View.VISIBLE
                                } else findViewById<RadioButton>(ViewIds.radioButtonEmail).visibility = View.GONE
                                findViewById<RadioButton>(ViewIds.radioButtonGsm).text = formattedGsm
                                crmId = data.crmId
                                // phoneOrCardNumber is not updated here, so step 3 shows the card
                                // number.
                                gsm = data.gsm
                                findViewById<TextView>(ViewIds.phoneOrCardNumberInfoText).text =
                                    "Onay kodunu göndermemiz için ExamplePlus'ınıza\nkayıtlı bilgilerinizden birini seçiniz."
                                showStep(3)
                                dialogUtils.hideLoading()
                            }

                            override fun onError(message: String) {
                                Toast.makeText(
                                    this@GirisYapActivity,
                                    message,
                                    Toast.LENGTH_SHORT
                                ).show()
                                dialogUtils.hideLoading()
                            }
                        }
                    )
                    compositeDisposable.add(disposable)
                }
            }
        }
        // Runs after the prelogin handling, so a non-blank value overwrites an e-mail placed in
        // the field above; the lambda's gsm shadows the field, which stays unchanged here.
        intent.getStringExtra("auto_login_gsm")?.let { gsm ->
            if (gsm.isNotBlank()){
                findViewById<EditText>(ViewIds.epostaCredientalsEdittext).setText(gsm)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Passes Facebook login results to the callback registered in setupListeners.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // The flag and the removal together stop the countdown: pending ticks are dropped, and any
        // tick that still runs returns at once.
        activityDestroyed = true
        uiHandler.removeCallbacks(countdownTask)
        super.onDestroy()
    }

}
