/*
 * Covers the forgot-password, change-password and KVKK SMS screens. Each test moves from local
 * validation, asserted at once with no wait, to a server answer that is waited on. On success a
 * confirmation layout replaces the form or the screen closes. The change-password test makes its
 * own member through newMember, because the server's records outlive a test.
 */
package tr.com.taldedex.android.ui.uyelik

import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tr.com.taldedex.android.R
import tr.com.taldedex.android.TestSupport
import tr.com.taldedex.android.TestSupport.waitUntil
import tr.com.taldedex.android.common.SessionManager
import tr.com.taldedex.android.data.network.model.HesabimModel
import tr.com.taldedex.android.ui.uyelik.sifreDegistir.SifreDegistirActivity
import tr.com.taldedex.android.ui.uyelik.sifremiUnuttum.SifremiUnuttumActivity
import tr.com.taldedex.android.ui.uyelik.uyeOl.KvkkSmsActivity

@RunWith(RobolectricTestRunner::class)
class SifreVeKvkkTest {
    @Test
    fun forgotPasswordChecksTheAddressAndSendsTheLinkOrShowsTheServersError() {
        appStarted()
        // The "eposta" extra prefills the field; "ayse" has no @ part, so the local check rejects
        // it before any request.
        val intent = Intent(RuntimeEnvironment.getApplication(), SifremiUnuttumActivity::class.java).putExtra("eposta", "ayse")
        val a = Robolectric.buildActivity(SifremiUnuttumActivity::class.java, intent).setup().get()
        val email = a.findViewById<EditText>(R.id.epostaGsmEdittext)
        assertEquals("ayse", email.text.toString())
        a.findViewById<Button>(R.id.sifreYenileButton).performClick()
        assertEquals("Geçerli bir e-posta adresi giriniz!", ShadowToast.getTextOfLatestToast())
        email.setText("kimse@example.com")
        a.findViewById<Button>(R.id.sifreYenileButton).performClick()
        // A well-formed address with no member behind it; the refusal comes from the server as a
        // toast.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Bu bilgilere ait kayıtlı bir üyelik bulunamadı." }
        email.setText("ayse.yilmaz@example.com")
        a.findViewById<Button>(R.id.sifreYenileButton).performClick()
        // On success the form layout is hidden and the confirmation layout shows the address the
        // link went to.
        waitUntil { a.findViewById<android.view.View>(R.id.resetLinkiGonderildiLayout).visible() }
        assertFalse(a.findViewById<android.view.View>(R.id.sifremiUnuttumLayout).visible())
        assertEquals("ayse.yilmaz@example.com", a.findViewById<TextView>(R.id.emailAddress).text.toString())
        assertTrue(loaderGone())
    }

    @Test
    fun changePasswordSendsTheCurrentAndNewPasswords() {
        appStarted()
        // A fresh member keeps the seeded accounts' passwords unchanged for other tests.
        newMember("05550003344", "sifre.degisir@example.com", "Eski123")
        // Built without extras; the screen acts on the account that newMember left logged in.
        val a = Robolectric.buildActivity(SifreDegistirActivity::class.java).setup().get()
        val current = a.findViewById<EditText>(R.id.suankiSifreEdittext)
        val new = a.findViewById<EditText>(R.id.yeniSifreEditText)
        val button = a.findViewById<Button>(R.id.sifreDegistirButton)
        button.performClick()
        // Local errors are set on the EditText itself, starting with the empty current password.
        assertEquals("Bu alan boş bırakılamaz.", current.error.toString())
        current.setText("Yanlis1")
        new.setText("Yeni")
        button.performClick()
        // "Yeni" has 4 characters, below the 6-to-10 range.
        assertEquals("Şifreniz 6 ile 10 karakter arası olmalıdır.", new.error.toString())
        new.setText("Yeni1234")
        button.performClick()
        // A wrong current password passes local checks and is refused by the server in a dialog,
        // and the form stays.
        waitUntil { messageShown("Mevcut şifrenizi yanlış girdiniz.") }
        assertFalse(a.findViewById<android.view.View>(R.id.sifreDegistirildiLayout).visible())
        current.setText("Eski123")
        button.performClick()
        waitUntil { a.findViewById<android.view.View>(R.id.sifreDegistirildiLayout).visible() }
        assertFalse(a.findViewById<android.view.View>(R.id.sifreDegistirLayout).visible())
        // The server now holds the new password for this member.
        assertEquals("Yeni1234", TestSupport.server.user("05550003344")!!["sifre"].asString)
    }

    @Test
    fun kvkkSmsScreenShowsTheMembersNumberAndCountsDown() {
        // Only the GSM is set on the saved account; the screen reads the number from
        // SessionManager, with no server call.
        SessionManager.saveAccount(HesabimModel(null, null, null, null, "05321112233", null, null, null, null, null, null, null, null, null, null, null))
        val a = Robolectric.buildActivity(KvkkSmsActivity::class.java).setup().get()
        assertEquals("SMS Onayı", a.findViewById<TextView>(R.id.toolbar_title).text.toString())
        assertEquals("0 (532) 111 22 33", a.findViewById<TextView>(R.id.phoneOrCardNumberText).text.toString())
        // The layout is visible and no loader remains straight after setup, so no request is
        // awaited before the countdown starts.
        assertTrue(a.findViewById<android.view.View>(R.id.layoutView).visible() && loaderGone())
        assertTrue(a.findViewById<TextView>(R.id.phoneOrCardNumberInfoText).text.contains("120 saniye"))
        // 121 seconds runs just past the 120-second window shown above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121))
        assertTrue(messageShown("KVKK izni için gönderilen SMS'i girme süreniz doldu."))
        val ok = lastDialog().getActionButton(DialogAction.POSITIVE)
        assertTrue(ok.visible())
        ok.performClick()
        // Confirming the expiry dialog closes the screen.
        assertTrue(a.isFinishing)
    }
}
