package tr.com.taldedex.android.data.network.model

import androidx.annotation.Keep

@Keep
data class GirisOnayiResponse(
    val Code: String,
    val NarkupRegistered: Boolean,
    val ApproveType: Int
)
