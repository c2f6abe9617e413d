/*
 * Carries the favorites list from the presenter to the fragment's showResult.
 */
package tr.com.taldedex.android.ui.uyelik.favorilerim

import androidx.annotation.Keep
import tr.com.taldedex.android.data.network.model.Favori
import java.util.ArrayList

@Keep
data class FavorilerimModel(
    val favorilerim: ArrayList<Favori>
)
