/*
 * Model of one CekKupon entry, with all five fields nullable strings.
 */
package tr.com.taldedex.android.data.network.model

import androidx.annotation.Keep

@Keep
data class CekKupon(
    val isim: String?,
    val kod: String?,
    val tip: String?,
    val kategori: String?,
    val gecerlilikTarihi: String?
)
