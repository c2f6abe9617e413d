/*
 * Groups crmId, email, old and new password strings into one immutable value.
 */
package tr.com.taldedex.android.data.network.model

import androidx.annotation.Keep

@Keep
data class SifreDegistirModel(val crmId: Int, val email: String, val oldpassword: String, val newpassword: String)
