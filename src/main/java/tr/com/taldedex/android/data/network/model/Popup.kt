/*
 * Popup entry: the id and image URL are required, and the target url is nullable.
 */
package tr.com.taldedex.android.data.network.model

import androidx.annotation.Keep

@Keep
data class Popup(
    val id        : Int,
    val resimUrl  : String,
    val url       : String?
)
