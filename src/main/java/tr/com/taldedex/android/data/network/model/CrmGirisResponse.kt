package tr.com.taldedex.android.data.network.model

import androidx.annotation.Keep

/**
 * Mixed-case names like Eposta must match payload keys exactly; don't rename them.
 */
@Keep
data class CrmGirisResponse(
    val crmId: String?,
    val Eposta: String?,
    val Gsm: String?,
    val success: Boolean,
    val errorMessage: String?,
    val successMessage: String?,
    val statusText: String?
)
