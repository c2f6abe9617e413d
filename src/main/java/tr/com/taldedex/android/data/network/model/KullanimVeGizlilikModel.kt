/*
 * Wraps one nullable privacy text, which stays null when the JSON omits it.
 */
package tr.com.taldedex.android.data.network.model

import androidx.annotation.Keep

@Keep
data class KullanimVeGizlilikModel(
        val privacy: String? //text
) {
}
