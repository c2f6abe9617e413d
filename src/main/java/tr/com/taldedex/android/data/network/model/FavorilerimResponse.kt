/*
 * Response carrying a nullable list of Favori plus a success flag and message texts.
 */
package tr.com.taldedex.android.data.network.model

import androidx.annotation.Keep

@Keep
data class FavorilerimResponse(
    val favorilerim: List<Favori>?,
    val success: Boolean,
    val errorMessage: String?,
    val successMessage: String?,
    val statusText: String?
)
