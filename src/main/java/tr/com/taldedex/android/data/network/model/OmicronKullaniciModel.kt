/*
 * Describes a user record sent over the network: identity and contact fields, consent flags,
 * province and district ids and names, and request bookkeeping. Only ilAd has a renamed JSON key,
 * IlAd; every other property uses its own name.
 */
package tr.com.taldedex.android.data.network.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class OmicronKullaniciModel(
    val crmId               : Int?,
    val cardNo              : String?,
    val sifre               : String?,
    val isim                : String?,
    val soyIsim             : String?,
    val eposta              : String?,
    var  gsm                : String?,
    val cinsiyet            : String?,
    val dogumTarihi         : String?,
    val meslek              : String?,
    val ilIlce              : String?,
    val epostaGonder        : Boolean?,
    val smsGonder           : Boolean?,
    val kvkkIzniVerildi    : Boolean?,
    val il                  : Int?      = null,
    @SerializedName("IlAd") val ilAd : String?   = null,
    val ilce                : Int?      = null,
    val ilceAd              : String?   = null,
    val facebookId          : String?   = null,
    val os                  : String    = "android",
    var  requestId           : Int?      = null,
    var validationCode     : String?   = null,
)
