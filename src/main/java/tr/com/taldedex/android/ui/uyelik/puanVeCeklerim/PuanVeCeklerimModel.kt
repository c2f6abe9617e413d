/*
 * Holds the two non-null lists the presenter builds for the fragment; either list may be empty.
 */
package tr.com.taldedex.android.ui.uyelik.puanVeCeklerim

import androidx.annotation.Keep
import tr.com.taldedex.android.data.network.model.CekKupon
import tr.com.taldedex.android.data.network.model.Puan

@Keep
data class PuanVeCeklerimModel(
    val puanlar: ArrayList<Puan>,
    val ceklerKuponlar: ArrayList<CekKupon>
)
