/*
 * Carries the purchase list that the presenter hands to the fragment after a successful fetch.
 */
package tr.com.taldedex.android.ui.uyelik.alisverislerim

import androidx.annotation.Keep
import tr.com.taldedex.android.data.network.model.Alisveris

@Keep
data class AlisverislerimModel(
    val alisverislerim: ArrayList<Alisveris>
)
