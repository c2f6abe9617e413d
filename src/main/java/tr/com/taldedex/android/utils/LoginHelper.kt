package tr.com.taldedex.android.utils

import android.app.Activity
import android.content.Intent
import tr.com.taldedex.android.data.network.model.HesabimModel
import tr.com.taldedex.android.ui.uyelik.girisYap.GirisYapActivity

/** Giriş ekranının GSM ve kod biçimleri; giriş ekranını üyenin bilgisiyle açar */
object LoginHelper {
    /** Yazılan GSM numarasının yalnız rakamları: "0 (532) 111 22 33" → "05321112233" */
    fun formatGsm(gsm: String): String? = gsm.filter(Char::isDigit)

    fun normalize(value: String): String? = AccountHelper.normalize(value)

    /**
     * Giriş ekranını açar: üyenin GSM numarası (yoksa kart numarası) varsa ekran onunla ön girişe
     * başlar ("prelogin_arg" ve "type"), üye yoksa boş giriş ekranı açılır.
     */
    fun openLogin(account: HesabimModel?, activity: Activity) {
        val intent = Intent(activity, GirisYapActivity::class.java)
        // False when account is null, so account!! is safe here. Empty strings count as missing.
        // GSM wins over the card number.
        if (!account?.gsm.isNullOrEmpty()) {
            intent.putExtra("prelogin_arg", account!!.gsm).putExtra("type", "gsm")
        } else if (!account?.kartNo.isNullOrEmpty()) {
            intent.putExtra("prelogin_arg", account!!.kartNo).putExtra("type", "card")
        }
        // With no GSM or card number the screen opens with no extras.
        activity.startActivity(intent)
    }
}
