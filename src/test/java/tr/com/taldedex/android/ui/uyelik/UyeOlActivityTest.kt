/*
 * Tests the sign-up screen UyeOlActivity against the test server. It covers the order of the field
 * checks and the agreement dialog. It covers the hand-off to SmsOnayActivity, which confirms the
 * code and logs the member in, and the redirect of a registered number to login. It also covers
 * completing a web membership from a prefilled form. Tests that change server records first make
 * their own member through newMember.
 */
package tr.com.taldedex.android.ui.uyelik

import android.app.Activity
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import tr.com.taldedex.android.ui.uyelik.girisYap.GirisYapActivity
import tr.com.taldedex.android.ui.uyelik.uyeOl.SmsOnayActivity
import tr.com.taldedex.android.ui.uyelik.uyeOl.UyeOlActivity
import tr.com.taldedex.android.utils.AccountHelper

@RunWith(RobolectricTestRunner::class)
class UyeOlActivityTest {
    private fun Activity.field(id: Int) = findViewById<EditText>(id)
    private fun Activity.submit() = findViewById<Button>(R.id.uyeOlButton).performClick()

    /**
     * Fills every required field with values that pass all local checks; the agreement box is left
     * to the caller.
     */
    private fun fill(a: Activity, gsm: String, email: String) {
        a.field(R.id.isimEdittext).setText("Deniz")
        a.field(R.id.soyisimEdittext).setText("Kaya")
        a.field(R.id.gsmNoEdittext).setText(gsm)
        a.field(R.id.epostaEdittext).setText(email)
        a.field(R.id.sifreEdittext).setText("Deniz123")
        a.field(R.id.sifreTekrarEdittext).setText("Deniz123")
    }

    /**
     * Ticking the box opens the "Sözleşmeler" dialog; the negative button unticks it again and the
     * positive one keeps it ticked.
     */
    private fun acceptAgreement(a: Activity, button: DialogAction) {
        a.findViewById<CheckBox>(R.id.sozlesmeCheckbox).isChecked = true
        assertEquals("Sözleşmeler", lastDialog().titleView.text.toString())
        lastDialog().getActionButton(button).performClick()
    }

    @Test
    fun signUpValidatesInOrderThenConfirmsTheSmsCodeAndLogsTheMemberIn() {
        appStarted()
        val controller = Robolectric.buildActivity(UyeOlActivity::class.java).setup()
        val a = controller.get()
        // The area code field is cleared so that its own error can be reached in the sequence
        // below.
        a.field(R.id.gsmAlanKoduEditText).setText("")
        // Some fixes clear one error only to trip the next check on the same field. "deniz.kaya"
        // is not empty but invalid, and "Deniz" (5 characters) fails the length rule. On the
        // repeat field, "Deniz12345678" (13) fails the length rule and "Deniz124" fits but does
        // not match.
        val steps = listOf(
            Triple(R.id.isimEdittext, "Bu alan boş bırakılamaz.", { a.field(R.id.isimEdittext).setText("Deniz") }),
            Triple(R.id.soyisimEdittext, "Bu alan boş bırakılamaz.", { a.field(R.id.soyisimEdittext).setText("Kaya") }),
            Triple(R.id.gsmNoEdittext, "Bu alan boş bırakılamaz.", { a.field(R.id.gsmNoEdittext).setText("555") }),
            Triple(R.id.gsmAlanKoduEditText, "Alan kodu giriniz.", { a.field(R.id.gsmAlanKoduEditText).setText("+90") }),
            Triple(R.id.gsmNoEdittext, "Numaranızı doğru formatta giriniz...", { a.field(R.id.gsmNoEdittext).setText("5550001122") }),
            Triple(R.id.epostaEdittext, "Bu alan boş bırakılamaz.", { a.field(R.id.epostaEdittext).setText("deniz.kaya") }),
            Triple(R.id.epostaEdittext, "Geçersiz bir e-posta adresi girdiniz.", { a.field(R.id.epostaEdittext).setText("deniz.kaya@example.com") }),
            Triple(R.id.sifreEdittext, "Bu alan boş bırakılamaz.", { a.field(R.id.sifreEdittext).setText("Deniz") }),
            Triple(R.id.sifreEdittext, "Şifreniz 6 ile 10 karakter arası olmalıdır.", { a.field(R.id.sifreEdittext).setText("Deniz123") }),
            Triple(R.id.sifreTekrarEdittext, "Bu alan boş bırakılamaz.", { a.field(R.id.sifreTekrarEdittext).setText("Deniz12345678") }),
            Triple(R.id.sifreTekrarEdittext, "Şifreniz 6 ile 10 karakter arası olmalıdır.", { a.field(R.id.sifreTekrarEdittext).setText("Deniz124") }),
            Triple(R.id.sifreTekrarEdittext, "Girdiğiniz şifreler uyuşmuyor.", { a.field(R.id.sifreTekrarEdittext).setText("Deniz123") }))
        // Each submit reports only the first failing field, so the list order is the order the
        // screen checks in.
        for ((id, message, fix) in steps) {
            a.submit()
            // A field with no error yields null here and fails the comparison.
            assertEquals(message, a.field(id).error?.toString())
            fix()
        }
        // Every field is now valid, so only the unticked agreement stops the submit, with a toast.
        a.submit()
        assertEquals("Üyelik sözleşmesini kabul etmeden üye olamazsınız.", ShadowToast.getTextOfLatestToast())
        acceptAgreement(a, DialogAction.NEGATIVE)
        assertFalse(a.findViewById<CheckBox>(R.id.sozlesmeCheckbox).isChecked)
        acceptAgreement(a, DialogAction.POSITIVE)
        assertTrue(a.findViewById<CheckBox>(R.id.sozlesmeCheckbox).isChecked)

        a.field(R.id.taldedexKartNoEdittext).setText("9790 5550 0011 2200")
        a.submit()
        waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(SmsOnayActivity::class.java.name, intent.component!!.className)
        val sms = Robolectric.buildActivity(SmsOnayActivity::class.java, intent).setup().get()
        // The area code and the local number are shown together as "+90 (555) 000 11 22".
        assertEquals("+90 (555) 000 11 22", sms.findViewById<TextView>(R.id.phoneOrCardNumberText).text.toString())
        val events = SessionEvents().also { EventBus.getDefault().register(it) }
        // The server keys the code by the number without its area code.
        sms.field(R.id.sifreEdittext).setText(TestSupport.server.lastSmsCode("5550001122"))
        sms.findViewById<Button>(R.id.girisYapVeyaIlerleButton).performClick()
        waitUntil { sms.isFinishing }
        EventBus.getDefault().unregister(events)
        assertEquals(listOf(true), events.events)
        assertEquals(LocalCache.getToken()!!.access_token, SessionManager.getAccessToken())
        assertEquals("Deniz Kaya", SessionManager.getAccount()!!.isimSoyisim)
        // the KVKK box was left unticked
        assertFalse(TestSupport.server.user("5550001122")!!["kvkkIzniVerildi"].asBoolean)
        assertEquals("9790555000112200", TestSupport.server.user("5550001122")!!["kartNo"].asString)
        // Once the member is logged in, the sign-up screen finishes itself on resume.
        controller.pause().resume()
        assertTrue(a.isFinishing)
    }

    @Test
    fun existingMemberIsSentToLoginWithTheNumber() {
        appStarted()
        val a = Robolectric.buildActivity(UyeOlActivity::class.java).setup().get()
        // The number belongs to a seeded member; the email differs, so the refusal comes from the
        // GSM.
        fill(a, "5321112233", "baska@example.com")
        acceptAgreement(a, DialogAction.POSITIVE)
        a.submit()
        waitUntil { messageShown("Bu GSM numarası ile kayıtlı bir üyelik zaten var.") }
        // Confirming the dialog starts the login screen and finishes sign-up.
        lastDialog().getActionButton(DialogAction.POSITIVE).performClick()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(GirisYapActivity::class.java.name, intent.component!!.className)
        assertTrue(a.isFinishing)
        val login = openLogin(intent)
        // The login field receives the number with "+90" in front.
        assertEquals("+905321112233", login.field(R.id.epostaCredientalsEdittext).text.toString())
    }

    @Test
    fun completingWebMembershipFromThePrefilledForm() {
        appStarted()
        // A fresh member keeps the seeded accounts' web flags untouched for other tests.
        newMember("05550002233", "web.uye@example.com")
        val favourites = Robolectric.buildActivity(Activity::class.java).setup().get()
        // linkWebAccount starts the sign-up screen from the session account; favourites plays the
        // calling screen.
        AccountHelper.linkWebAccount(SessionManager.getAccount(), favourites)
        val a = Robolectric.buildActivity(UyeOlActivity::class.java, shadowOf(favourites).nextStartedActivity).setup().get()
        // In this mode the title changes, the form is prefilled from the account and the email is
        // locked.
        assertEquals("Üyeliği Tamamla", a.findViewById<TextView>(R.id.toolbar_title).text.toString())
        assertEquals("05550002233", a.field(R.id.gsmNoEdittext).text.toString())
        assertEquals("Kaya", a.field(R.id.soyisimEdittext).text.toString())
        assertFalse(a.field(R.id.epostaEdittext).isEnabled)
        a.field(R.id.sifreEdittext).setText("Deniz123")
        a.field(R.id.sifreTekrarEdittext).setText("Deniz123")

        // a refusal is shown as one, the loader goes and the form stays
        a.field(R.id.gsmNoEdittext).setText("05321112233")
        // A number registered to someone else is refused by the server, shown only as a generic
        // error toast.
        a.submit()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Bir hata oluştu." }
        assertFalse(a.isFinishing)
        // After the refusal the loader is dismissed and the form stays open for another try.
        assertTrue(loaderGone())

        a.field(R.id.gsmNoEdittext).setText("05550002233")
        a.submit()
        // With the member's own number the request succeeds, the screen finishes and a success
        // toast is shown.
        waitUntil { a.isFinishing }
        assertEquals("E-ticaret üyeliğiniz başarıyla oluşturuldu.", ShadowToast.getTextOfLatestToast())
        assertTrue(SessionManager.isLoggedIn())
        assertTrue(TestSupport.server.user("05550002233")!!["webHesap"].asBoolean)
        // the form does not ask for the consent the member gave, and it stays
        assertTrue(TestSupport.server.user("05550002233")!!["kvkkIzniVerildi"].asBoolean)
    }
}
