/*
 * Tests the account screen HesabimFragment against the test server. Each test logs a seeded member
 * in through AccountTestSupport and shows the fragment. It then waits for the GSM field to fill,
 * which marks the fetched account as bound. Edits go out through the update button and are checked
 * both in the server's user record and in SessionManager's cached account. The server's records
 * are shared by every test, so restore runs after each test and writes the member's fields back.
 */
package tr.com.taldedex.android.ui.uyelik

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import tr.com.taldedex.android.R
import tr.com.taldedex.android.TestSupport
import tr.com.taldedex.android.TestSupport.waitUntil
import tr.com.taldedex.android.common.SessionManager
import tr.com.taldedex.android.data.network.NetworkApi
import tr.com.taldedex.android.data.network.model.OmicronKullaniciModel
import tr.com.taldedex.android.ui.uyelik.AccountTestSupport.shown
import tr.com.taldedex.android.ui.uyelik.AccountTestSupport.text
import tr.com.taldedex.android.ui.uyelik.hesabim.HesabimFragment
import tr.com.taldedex.android.ui.uyelik.hesabim.IlIlceSecActivity
import tr.com.taldedex.android.ui.uyelik.sifreDegistir.SifreDegistirActivity

@RunWith(RobolectricTestRunner::class)
class HesabimTest {

    /** The stand-in is shared by every test: Ayşe's record goes back to the seed after each */
    @After
    fun restore() {
        // One test switches offline; the reset call needs the network back first.
        TestSupport.online()
        TestSupport.call<Any> { cb -> NetworkApi.updateHesabim(OmicronKullaniciModel(0, null, "", "Ayşe", "Yılmaz", null, null, "Bayan",
            "1986-04-12T00:00:00", "İç Mimar", null, true, true, true, 34, null, 3401, null), cb) }
    }

    /**
     * The form fills only after the account fetch returns, so a non-empty gsmNoEdittext is the
     * readiness signal every test starts from.
     */
    private fun account(gsm: String): HesabimFragment {
        AccountTestSupport.login(gsm)
        return AccountTestSupport.show(HesabimFragment.newInstance()).also { f -> waitUntil { f.text(R.id.gsmNoEdittext).isNotEmpty() } }
    }

    /**
     * V is inferred from the call site, for example f.v<CheckBox>(...); a mismatched type fails
     * with a cast error there.
     */
    private fun <V : View> HesabimFragment.v(id: Int): V = requireView().findViewById(id)

    /** Opens the picker the field started, taps the named row and comes back to the form */
    private fun pick(field: Int, f: HesabimFragment, name: String, mode: String) {
        f.v<View>(field).performClick()
        // The field click starts IlIlceSecActivity, and its "mode" extra decides whether cities
        // ("il") or districts ("ilce") are listed.
        val intent = AccountTestSupport.started()
        assertEquals(mode, intent.getStringExtra("mode"))
        // The picker is built from the exact intent the form started, so it sees the same extras.
        val picker = Robolectric.buildActivity(IlIlceSecActivity::class.java, intent).setup()
        val list = picker.get().findViewById<RecyclerView>(R.id.recyclerViewIlIlce)
        // Rows exist only once the list has loaded, so the row search below needs this wait.
        waitUntil { list.childCount > 0 }
        (0 until list.childCount).map { list.getChildAt(it) as TextView }.first { it.text.toString() == name }.performClick()
        // Tapping a row finishes the picker.
        assertTrue(picker.get().isFinishing)
        // The host goes through pause and resume, as on returning from the picker; the form is
        // checked only after this.
        AccountTestSupport.host.pause().resume()
    }

    @Test
    fun accountIsShownAndSavingSendsTheUpdateStoresItAndSaysSo() {
        val f = account(AccountTestSupport.AYSE)
        assertEquals("Ayşe Yılmaz", f.text(R.id.isimSoyisimEdittext))
        // The email is shown but cannot be edited on this screen.
        assertFalse(f.v<EditText>(R.id.epostaEdittext).isEnabled)
        // With the gender written by restore, the spinner sits at position 0.
        assertEquals(0, f.v<Spinner>(R.id.cinsiyetSpinner).selectedItemPosition)
        // The ISO birth timestamp is shown in day.month.year form, and the city and district codes
        // are shown as names.
        assertEquals(listOf("12.04.1986", "İç Mimar", "İstanbul", "Kadıköy"), listOf(R.id.dogumTarihiEdittext, R.id.meslekEdittext, R.id.ilEditText, R.id.ilceEditText).map { f.text(it) })
        assertTrue(f.v<CheckBox>(R.id.smsGonderCheckbox).isChecked && f.v<CheckBox>(R.id.kvkkIzniCheckbox).isChecked)

        f.v<EditText>(R.id.isimSoyisimEdittext).setText("Ayşe Nur Yılmaz")
        f.v<CheckBox>(R.id.smsGonderCheckbox).isChecked = false
        f.v<View>(R.id.guncelleButton).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Hesap bilgileriniz güncellendi." }
        val stored = TestSupport.server.user(AccountTestSupport.AYSE)!!
        // The full name is sent split: the last word becomes soyIsim and the rest isim, so a
        // three-word name keeps two words in isim. The birth date goes back unchanged in ISO form,
        // and the unticked SMS box is stored as "false".
        assertEquals(listOf("Ayşe Nur", "Yılmaz", "1986-04-12T00:00:00", "false"), listOf("isim", "soyIsim", "dogumTarihi", "smsGonder").map { stored[it].asString })
        // Each save appends a consent record; the newest one's infoText marks it as confirmed from
        // mobile.
        assertEquals("mobilden onaylandı", stored.getAsJsonArray("onayKayitlari").last().asJsonObject["infoText"].asString)
        // The session's cached account is updated with the edited name too.
        assertEquals("Ayşe Nur Yılmaz", SessionManager.getAccount()!!.isimSoyisim)
    }

    @Test
    fun professionIsQueriedAsItIsTyped() {
        val f = account(AccountTestSupport.AYSE)
        val meslek = f.v<AutoCompleteTextView>(R.id.meslekEdittext)
        meslek.setText("müh")
        // The suggestions arrive from a server query; the lowercase "müh" matches exactly one
        // capitalised entry.
        waitUntil { meslek.adapter?.count == 1 }
        assertEquals("Mühendis", meslek.adapter.getItem(0))
        assertTrue(f.shown(R.id.textMeslekWarning))
    }

    @Test
    fun leavingBeforeTheProfessionsArriveDropsTheirReply() {
        val f = account(AccountTestSupport.AYSE)
        // The fragment is left while its query may still be in flight. The same query is then run
        // directly so a reply surely comes back. The empty list shows that no error surfaced from
        // a reply arriving after leaving.
        val errors = AccountTestSupport.rxErrors {
            f.v<AutoCompleteTextView>(R.id.meslekEdittext).setText("müh")
            AccountTestSupport.leave(f)
            TestSupport.call<List<String>> { cb -> NetworkApi.queryMeslek("müh", cb) }
        }
        assertEquals(emptyList<Throwable>(), errors)
    }

    @Test
    fun cityThenItsDistrictArePickedBackIntoTheFormAndSaved() {
        val f = account(AccountTestSupport.AYSE)
        // Picking a new city empties the district, since the old district belonged to the previous
        // city.
        pick(R.id.ilEditText, f, "Bursa", "il")
        assertEquals(listOf("Bursa", ""), listOf(f.text(R.id.ilEditText), f.text(R.id.ilceEditText)))
        pick(R.id.ilceEditText, f, "Osmangazi", "ilce")
        assertEquals("Osmangazi", f.text(R.id.ilceEditText))
        f.v<View>(R.id.guncelleButton).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Hesap bilgileriniz güncellendi." }
        // The session account joins the two names as "il / ilce".
        assertEquals("Bursa / Osmangazi", SessionManager.getAccount()!!.ilIlce)
    }

    @Test
    fun aFailedAccountFetchHidesTheLoaderAndSaysWhy() {
        AccountTestSupport.login(AccountTestSupport.AYSE)
        // Going offline before the fragment is shown makes its first account fetch fail.
        TestSupport.offline()
        AccountTestSupport.show(HesabimFragment.newInstance())
        waitUntil { ShadowToast.getTextOfLatestToast() == "Bağlantı Hatası" }
        // On that failure the loader dialog is dismissed, not left spinning.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun changePasswordOpensOnlyForAnAccountWithAPassword() {
        val f = account(AccountTestSupport.AYSE)
        f.v<View>(R.id.sifreEdittext).performClick()
        assertEquals(SifreDegistirActivity::class.java.name, AccountTestSupport.started().component!!.className)
        // AccountTestSupport.MEHMET has no password, so the change-password field is hidden for
        // that account.
        assertFalse(account(AccountTestSupport.MEHMET).shown(R.id.sifreEdittext))
    }
}
