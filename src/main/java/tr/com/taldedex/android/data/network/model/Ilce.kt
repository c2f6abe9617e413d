/*
 * Pairs an integer id with a name, read by Gson from the IlceID and IlceAd keys.
 */
package tr.com.taldedex.android.data.network.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Ilce(       
       @SerializedName("IlceID") val ilceID: Int ,          
       @SerializedName("IlceAd") val ilceAd: String
) {
}
