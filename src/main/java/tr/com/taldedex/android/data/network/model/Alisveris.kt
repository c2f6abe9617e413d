package tr.com.taldedex.android.data.network.model

import androidx.annotation.Keep

@Keep
data class Alisveris(
    val OrderNo: String?,
    val Date: String?,
    val Price: Double?,
    val Status: String?,
    val teslimatBilgi: String?,
    val isMagazadan: Boolean?
)
