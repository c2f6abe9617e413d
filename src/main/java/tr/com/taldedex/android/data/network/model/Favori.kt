/*
 * Model of one Favori item, in which only urunKod has a constructor default.
 */
package tr.com.taldedex.android.data.network.model

import androidx.annotation.Keep

@Keep
data class Favori(
    val resimUrl: String?,
    val isim: String?,
    val fiyat: Double?,
    val indirimliFiyat: Double?,
    val url: String?,
    val urunKod: String? = ""
)
