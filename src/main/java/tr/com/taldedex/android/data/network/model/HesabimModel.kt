/*
 * Holds a flat record of string, boolean and id fields parsed by Gson; every property is nullable,
 * so a key missing from the JSON leaves that property null.
 */
package tr.com.taldedex.android.data.network.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Only ilID and ilAd carry explicit JSON key names; crmId and kvkkIzniVerildi are var, so callers
 * can change them after parsing.
 */
@Keep
data class HesabimModel(       
        var crmId: String?,        //string
        val kartNo: String?,          //string
        val isimSoyisim: String?,           //string
        val eposta: String?,      //string
        val gsm: String?,            //string
        val cinsiyet: String?,            //string
        val dogumTarihi: String?, //string
        val meslek: String?,            //string
        val ilIlce: String?,      //string
        val epostaGonder : Boolean ?,	//boolean
        val smsGonder: Boolean ?,      //boolean
        @SerializedName("IlID") val ilID: Int?,      //int
        @SerializedName("IlAd") val ilAd: String?,      //string
        val ilceID: Int?,      //int
        val ilceAd: String?,      //string
        var kvkkIzniVerildi: Boolean?  //boolean
) {
}
