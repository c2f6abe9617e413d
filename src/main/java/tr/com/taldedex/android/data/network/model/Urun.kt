/*
 * Holds prices, a name, an optional image and link, a flag and a replaceable store list.
 */
package tr.com.taldedex.android.data.network.model

import androidx.annotation.Keep

@Keep
data class Urun(
    val fiyat: Double,
    val indirimliFiyat: Double?,
    val resim: String?,
    val isim: String,
    val url: String?,
    val sadeceInternette: Boolean,
    val id: Int = 0,
    var magazalar: ArrayList<Magaza>?
)
