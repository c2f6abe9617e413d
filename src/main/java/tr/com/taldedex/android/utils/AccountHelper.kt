package tr.com.taldedex.android.utils

import android.app.Activity
import android.content.Intent
import android.util.Patterns
import tr.com.taldedex.android.data.network.model.HesabimModel
import tr.com.taldedex.android.ui.uyelik.uyeOl.UyeOlActivity

/** Üyelik bilgilerinin biçimi ve denetimi; web (e-ticaret) üyeliğini tamamlama ekranını açar */
object AccountHelper {
    /** Baştaki, sondaki ve aradaki boşlukları atar */
    fun normalize(value: String): String? = value.filterNot(Char::isWhitespace)

    /**
     * Only the ends are trimmed; a space inside the address still fails.
     */
    fun isValidEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()

    /**
     * Üye Ol ekranını üyenin bilgileriyle doldurulmuş açar ("Üyeliği tamamla"); ekran bu bilgilerle
     * e-ticaret üyeliğini tamamlar. Üye yoksa boş Üye Ol ekranı açılır.
     */
    fun linkWebAccount(account: HesabimModel?, activity: Activity) {
        // With a null account no extras are added, so the screen opens empty.
        val intent = Intent(activity, UyeOlActivity::class.java)
        if (account != null) {
            // Null fields are put as null extras; only the two consent flags get a default.
            intent.putExtra("eposta", account.eposta)
            intent.putExtra("gsm", account.gsm)
            intent.putExtra("isim_soyisim", account.isimSoyisim)
            intent.putExtra("dogum_tarihi", account.dogumTarihi)
            intent.putExtra("cinsiyet", account.cinsiyet)
            intent.putExtra("il_ilce", account.ilIlce)
            intent.putExtra("kart_no", account.kartNo)
            intent.putExtra("meslek", account.meslek)
            // A null flag is sent as false, never left out.
            intent.putExtra("eposta_gonder", account.epostaGonder ?: false)
            intent.putExtra("sms_gonder", account.smsGonder ?: false)
        }
        activity.startActivity(intent)
    }
}
