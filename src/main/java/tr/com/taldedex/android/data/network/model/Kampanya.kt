package tr.com.taldedex.android.data.network.model

import androidx.annotation.Keep

/**
 * isGecmis marks a past campaign, so one list can be split into current and past.
 */
@Keep
data class Kampanya(
        val resimUrl: String,//image url
        val aciklama: String,        // Kampanyanın açıklaması
        val url: String,        //url
        val isGecmis: Boolean   //Geçmiş kampanya mı?
) {
}
