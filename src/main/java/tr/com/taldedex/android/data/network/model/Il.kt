package tr.com.taldedex.android.data.network.model

import androidx.annotation.Keep

@Keep
data class Il(       
       val IlID: Int ,        
       val IlAd: String ,          
      
) {
}
