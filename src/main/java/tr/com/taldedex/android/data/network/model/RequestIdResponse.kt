package tr.com.taldedex.android.data.network.model

import androidx.annotation.Keep

@Keep
data class RequestIdResponse (
    val RequestId: Int, val errorMessage: String?)
