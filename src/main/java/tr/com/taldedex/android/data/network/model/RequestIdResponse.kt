/*
 * Gson fills requestId from the RequestId key, and errorMessage may be null.
 */
package tr.com.taldedex.android.data.network.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RequestIdResponse (
    @SerializedName("RequestId") val requestId: Int, val errorMessage: String?)
