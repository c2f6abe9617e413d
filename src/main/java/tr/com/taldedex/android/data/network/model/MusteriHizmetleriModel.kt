/*
 * Carries customer-service contact data: a call number, an SMS number and a support link, each
 * nullable.
 */
package tr.com.taldedex.android.data.network.model

import androidx.annotation.Keep

@Keep
data class MusteriHizmetleriModel(
    val phoneForCall : String?,
    val phoneForSms  : String?,
    val supportLink  : String?
)
