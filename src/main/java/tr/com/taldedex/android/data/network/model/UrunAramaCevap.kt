/*
 * Pairs a nullable Urun with a nullable list of Magaza entries.
 */
package tr.com.taldedex.android.data.network.model

import androidx.annotation.Keep

@Keep
data class UrunAramaCevap(val urun: Urun?, val magazalar: List<Magaza>?)
