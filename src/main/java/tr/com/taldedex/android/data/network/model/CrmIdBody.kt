/*
 * Single-field model holding a non-null crmID string.
 */
package tr.com.taldedex.android.data.network.model

import androidx.annotation.Keep

@Keep
data class CrmIdBody(
    val crmID: String
)
