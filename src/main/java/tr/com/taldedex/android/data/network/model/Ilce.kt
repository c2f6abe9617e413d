package tr.com.taldedex.android.data.network.model

import androidx.annotation.Keep

/**
 * Both fields are non-null, so a missing IlceAd key is not caught by the Kotlin type.
 */
@Keep
data class Ilce(       
       val IlceID: Int ,          
       val IlceAd: String
) {
}
