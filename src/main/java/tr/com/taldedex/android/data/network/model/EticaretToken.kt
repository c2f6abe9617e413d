/*
 * Single-field model wrapping a non-null token string.
 */
package tr.com.taldedex.android.data.network.model

import androidx.annotation.Keep

@Keep
data class EticaretToken(
    val token: String
)
