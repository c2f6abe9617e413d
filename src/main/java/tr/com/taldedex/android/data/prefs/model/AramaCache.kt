/*
 * Pairs a list of Urun items with a nullable Long timestamp.
 */
package tr.com.taldedex.android.data.prefs.model

import androidx.annotation.Keep
import tr.com.taldedex.android.data.network.model.Urun

/**
 * Only aramaZamaniTs can be reassigned; the urunler list reference stays fixed, but the list
 * itself can change.
 */
@Keep
data class AramaCache(
    val urunler: ArrayList<Urun>,
    var aramaZamaniTs: Long?
)
