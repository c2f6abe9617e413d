/*
 * Groups the points and coupon lists; each defaults to an empty ArrayList but can still be null.
 */
package tr.com.taldedex.android.data.network.model

import androidx.annotation.Keep

@Keep
data class PuanVeCeklerim(
    val puanlar: List<Puan>? = ArrayList(),
    val ceklerKuponlar: List<CekKupon>? = ArrayList()
)
