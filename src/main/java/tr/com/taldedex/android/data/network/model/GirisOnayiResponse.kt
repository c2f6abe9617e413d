/*
 * Carries a response parsed by Gson: a code string, a registration flag and an integer approval
 * type.
 */
package tr.com.taldedex.android.data.network.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GirisOnayiResponse(
    @SerializedName("Code") val code: String,
    @SerializedName("NarkupRegistered") val narkupRegistered: Boolean,
    @SerializedName("ApproveType") val approveType: Int
)
