/*
 * Wraps the campaign list that the presenter passes to the fragment's showResult.
 */
package tr.com.taldedex.android.ui.kampanyalar

import androidx.annotation.Keep
import tr.com.taldedex.android.data.network.model.Kampanya

@Keep
data class KampanyalarModel(val data: ArrayList<Kampanya>)
