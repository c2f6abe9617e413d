/*
 * Pairs two non-null strings, resimUrl and url, in one value.
 */
package tr.com.taldedex.android.data.network.model

import androidx.annotation.Keep

@Keep
data class SliderModel(val resimUrl: String, val url: String)
