/*
 * Bundles the gsm and email strings into one value object.
 */
package tr.com.taldedex.android.data.network.model

import androidx.annotation.Keep

@Keep
data class SmsAndEmailBody(val gsm: String, val email: String)
