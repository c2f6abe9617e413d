/*
 * Gson fills resultMsg from the ResultMsg key; the other fields keep their own names, and every
 * text field may be null.
 */
package tr.com.taldedex.android.data.network.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SifremiUnuttumResponse(
    @SerializedName("ResultMsg") val resultMsg: String?,
    val success: Boolean,
    val errorMessage: String?,
    val successMessage: String?,
    val statusText: String?
)
