/*
 * Gson model of one Alisveris entry, every field nullable.
 */
package tr.com.taldedex.android.data.network.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Alisveris(
    @SerializedName("OrderNo") val orderNo: String?,
    @SerializedName("Date") val date: String?,
    @SerializedName("Price") val price: Double?,
    @SerializedName("Status") val status: String?,
    val teslimatBilgi: String?,
    val isMagazadan: Boolean?
)
