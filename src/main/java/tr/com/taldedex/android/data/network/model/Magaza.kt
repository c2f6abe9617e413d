/*
 * Holds an id, a name and coordinates; distance is a var starting at 0f, so it can be set after
 * construction.
 */
package tr.com.taldedex.android.data.network.model

import androidx.annotation.Keep

@Keep
data class Magaza(
    val id: Int,
    val name: String,
    val adres: String?,
    val lat: Double,
    val lng: Double,
    val il: String?,
    val ilce: String?,
    val tel: String?,
    var distance: Float = 0f
)
