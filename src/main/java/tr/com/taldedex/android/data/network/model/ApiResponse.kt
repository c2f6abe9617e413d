/*
 * Generic response envelope wrapping a payload of type T.
 */
package tr.com.taldedex.android.data.network.model

import androidx.annotation.Keep

/**
 * Only success is non-null, and data and token may be absent.
 */
@Keep
data class ApiResponse<T>(
    val data: T?,
    val token: TokenResponse?,
    val success: Boolean,
    val errorMessage: String?,
    val successMessage: String?,
    val statusText: String?
)
