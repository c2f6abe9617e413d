package tr.com.taldedex.android.data.network.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Mixed-case payload keys like Eposta must match exactly; they stay in @SerializedName.
 */
@Keep
data class CrmGirisResponse(
    val crmId: String?,
    @SerializedName("Eposta") val eposta: String?,
    @SerializedName("Gsm") val gsm: String?,
    val success: Boolean,
    val errorMessage: String?,
    val successMessage: String?,
    val statusText: String?
)
