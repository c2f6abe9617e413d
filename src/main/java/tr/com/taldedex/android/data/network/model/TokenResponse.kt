/*
 * Property names mirror the snake_case keys, so Gson maps them without SerializedName annotations.
 */
package tr.com.taldedex.android.data.network.model

import androidx.annotation.Keep

@Keep
data class TokenResponse(val access_token: String, val token_type: String, val expires_in: Int, val errorMessage: String?, val mobile_note: String?)
