/*
 * Immutable event carrying an integer type, an optional View and an action string.
 */
package tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit

import android.view.View

import androidx.annotation.Keep

@Keep
data class EditEvent(
    val type: Int,
    val extra: View?,
    val action: String
)
