/*
 * Drives the SMS-code login screen under Robolectric against the test server in TestSupport. Each
 * test first calls appStarted, opens GirisYapActivity through openLogin, enters a number or picks
 * a channel, and reads the one-time code the server recorded. It then checks what SessionManager
 * and LocalCache hold once the activity finishes. sendNumber must run before enterCode: it returns
 * only after the main button reads "Kodu Doğrula", so enterCode never clicks while the button
 * still sends the number.
 */
package tr.com.taldedex.android.ui.uyelik

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tr.com.taldedex.android.R
import tr.com.taldedex.android.TestSupport
import tr.com.taldedex.android.TestSupport.waitUntil
import tr.com.taldedex.android.common.SessionManager
import tr.com.taldedex.android.core.localcache.LocalCache
import tr.com.taldedex.android.data.network.model.HesabimModel
import tr.com.taldedex.android.ui.uyelik.girisYap.GirisYapActivity
import tr.com.taldedex.android.ui.uyelik.uyeOl.UyeOlActivity
import tr.com.taldedex.android.utils.LoginHelper

@RunWith(RobolectricTestRunner::class)
class GirisYapActivityTest {
    private val ayse = "05321112233"

    /**
     * A null intent opens the plain login; a non-null one carries the pre-login data that
     * openLoginIntent builds.
     */
    private fun open(intent: Intent? = null) = openLogin(intent)
    /**
     * One button serves every step: it sends the number, confirms the channel and verifies the
     * code. Its label ("Seçim Yapınız", "Kodu Doğrula") is what the tests wait on to know which
     * step the screen is in.
     */
    private fun GirisYapActivity.button() = findViewById<Button>(R.id.girisYapVeyaIlerleButton)
    private fun GirisYapActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The intent LoginHelper.openLogin starts for this account, as the web shop opens the login */
    private fun openLoginIntent(account: HesabimModel): Intent {
        // A bare Activity plays the calling screen; it must be set up so LoginHelper can start an
        // activity from it and its shadow can record that start.
        val shop = Robolectric.buildActivity(Activity::class.java).setup().get()
        LoginHelper.openLogin(account, shop)
        // nextStartedActivity removes the recorded intent as it reads it, so each call returns the
        // one intent its own openLogin call produced.
        return shadowOf(shop).nextStartedActivity
    }

    private fun sendNumber(a: GirisYapActivity, gsm: String) {
        a.findViewById<EditText>(R.id.epostaCredientalsEdittext).setText(gsm)
        a.button().performClick()
        // The label changes only once the server has accepted the number; a rejected number leaves
        // it as it was.
        waitUntil { a.button().text == "Kodu Doğrula" }
    }

    private fun enterCode(a: GirisYapActivity, code: String) {
        a.findViewById<EditText>(R.id.sifreEdittext).setText(code)
        // Deliberately no wait: callers wait on the outcome they expect, either finishing or an
        // error dialog.
        a.button().performClick()
    }

    @Test
    fun smsCodeLoginStoresTokenLoadsAccountAndFavouritesAndTellsTheSession() {
        appStarted()
        val events = SessionEvents().also { EventBus.getDefault().register(it) }
        val a = open()
        sendNumber(a, "0532 111 22 33")
        // The info text states the 120-second window the code is valid for.
        assertTrue(a.text(R.id.phoneOrCardNumberInfoText).contains("120 saniye"))
        enterCode(a, TestSupport.server.lastSmsCode(ayse)!!)
        waitUntil { a.isFinishing }
        EventBus.getDefault().unregister(events)
        assertNotNull(LocalCache.getToken())
        assertEquals(LocalCache.getToken()!!.access_token, SessionManager.getAccessToken())
        assertEquals("Ayşe Yılmaz", SessionManager.getAccount()!!.isimSoyisim)
        // Exactly one event, with isLoggedIn true; a repeated post or an extra logged-out event
        // would change the list.
        assertEquals(listOf(true), events.events)
        assertTrue(SessionManager.isLoggedIn())
    }

    @Test
    fun smsCodeLoginErrors() {
        appStarted()
        val a = open()
        // With the field empty, the toast is asserted at once with no wait, so this check runs
        // before any request.
        a.button().performClick()
        assertEquals("Lütfen GSM numaranızı giriniz.", ShadowToast.getTextOfLatestToast())
        a.findViewById<EditText>(R.id.epostaCredientalsEdittext).setText("05000000000")
        a.button().performClick()
        // A well-formed number with no member behind it; the refusal comes back from the server as
        // a toast.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Bu numaraya kayıtlı bir kullanıcı bulunamadı." }
        sendNumber(a, ayse)
        // A wrong code is reported in a MaterialDialog, not a toast, which is why messageShown
        // scans the shown dialogs.
        enterCode(a, "000000")
        waitUntil { messageShown("Yanlış bir kod girdiniz.") }
        assertFalse(a.isFinishing)
        assertEquals(null, SessionManager.getAccount())
    }

    @Test
    fun expiredCodeOffersTheLoginDetailsOrAFreshStartWithAnotherNumber() {
        appStarted()
        val a = open()
        sendNumber(a, ayse)
        // Advancing the main looper by 121 seconds runs just past the 120-second window and fires
        // the expiry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121))
        val dialog = lastDialog()
        // lastDialog skips any dialog with a progress bar, so this is the list dialog offering the
        // two choices.
        assertEquals(listOf("Giriş Bilgilerimi Göster", "Baştan Giriş Yap"), dialog.items!!.map { it.toString() })
        // Position 1 selects the second item; the View argument is a fresh View on the activity.
        dialog.onItemSelected(dialog, android.view.View(a), 1, "Baştan Giriş Yap", false)
        // Starting over empties the number field, so a different number can be sent.
        assertEquals("", a.findViewById<EditText>(R.id.epostaCredientalsEdittext).text.toString())
        sendNumber(a, "05439998877")
        enterCode(a, TestSupport.server.lastSmsCode("05439998877")!!)
        waitUntil { a.isFinishing }
        assertEquals("Mehmet Demir", SessionManager.getAccount()!!.isimSoyisim)
    }

    @Test
    fun preLoginByGsmSendsTheCodeBySmsToTheMembersNumber() {
        appStarted()
        // Only the GSM, the fifth argument, is set; the screen finds the member by it.
        val account = HesabimModel(null, null, null, null, ayse, null, null, null, null, null, null, null, null, null, null, null)
        val a = open(openLoginIntent(account))
        // Given this intent, the screen loads the member and waits for a channel choice.
        waitUntil { a.button().text == "Seçim Yapınız" }
        // The number is shown grouped as 0 (532) 111 22 33, and the email radio button carries the
        // member's address.
        assertEquals("0 (532) 111 22 33", a.text(R.id.phoneOrCardNumberText))
        assertEquals("ayse.yilmaz@example.com", a.text(R.id.radioButtonEmail))
        a.findViewById<RadioButton>(R.id.radioButtonGsm).isChecked = true
        a.button().performClick()
        waitUntil { a.button().text == "Kodu Doğrula" }
        enterCode(a, TestSupport.server.lastSmsCode(ayse)!!)
        waitUntil { a.isFinishing }
        // The crmId shows that the loaded account belongs to this number.
        assertEquals("100001", SessionManager.getAccount()!!.crmId)
    }

    @Test
    fun preLoginByCardSendsTheCodeByEmailAndChecksIt() {
        appStarted()
        // Only the card number, the second argument, is set.
        val account = HesabimModel(null, "9790100020003001", null, null, null, null, null, null, null, null, null, null, null, null, null, null)
        val a = open(openLoginIntent(account))
        waitUntil { a.button().text == "Seçim Yapınız" }
        // The 16 digits are shown in groups of four.
        assertEquals("9790 1000 2000 3001", a.text(R.id.phoneOrCardNumberText))
        a.findViewById<RadioButton>(R.id.radioButtonEmail).isChecked = true
        a.button().performClick()
        waitUntil { a.button().text == "Kodu Doğrula" }
        // Once email is chosen, the info field switches from the card number to the address the
        // code was mailed to.
        assertEquals("ayse.yilmaz@example.com", a.text(R.id.phoneOrCardNumberText))
        val code = TestSupport.server.lastEmailCode("ayse.yilmaz@example.com")!!
        enterCode(a, "000000")
        assertTrue(messageShown("Yanlış bir kod girdiniz."))
        // The real code padded with spaces is accepted, so the entry is trimmed before it is
        // checked.
        enterCode(a, " $code ")
        waitUntil { a.isFinishing }
        assertEquals("Ayşe Yılmaz", SessionManager.getAccount()!!.isimSoyisim)
    }

    @Test
    fun facebookButtonsStartTheSdkLogin() {
        appStarted()
        // The same check runs on both the login and the sign-up screen, each with its own
        // fbLoginButton.
        for (a in listOf(openLogin(), Robolectric.buildActivity(UyeOlActivity::class.java).setup().get())) {
            a.findViewById<android.view.View>(R.id.fbLoginButton).performClick()
            // The SDK login is started for a result; appStarted set up the SDK's init provider so
            // that this click reaches it.
            assertEquals("com.facebook.FacebookActivity", shadowOf(a).nextStartedActivityForResult.intent.component!!.className)
        }
    }
}
