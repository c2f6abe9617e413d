/*
 * @Keep wrapper around a mutable list of BoyaHesap records, empty by default.
 */
package tr.com.taldedex.android.ui.aletCantam.boyaHesapla.model

import androidx.annotation.Keep

@Keep
data class BoyaHesapCache (

    val cache : ArrayList<BoyaHesap> = ArrayList()

)
