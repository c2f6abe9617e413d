/*
 * Pairs an integer id with a name, read by Gson from the IlID and IlAd keys.
 */
package tr.com.taldedex.android.data.network.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Il(       
       @SerializedName("IlID") val ilID: Int ,        
       @SerializedName("IlAd") val ilAd: String ,          
      
) {
}
