/*
 * Immutable @Keep record of five strings: odaIsmi is non-null, both Alan fields default to "x" and
 * both Litre fields default to null.
 */
package tr.com.taldedex.android.ui.aletCantam.boyaHesapla.model

import androidx.annotation.Keep

@Keep
 data class BoyaHesap(
     val odaIsmi : String = "Oda x",
     val duvarAlan : String? = "x",
     val duvarLitre : String? = null,
     val tavanAlan : String? = "x",
     val tavanLitre : String? = null
){


 }
