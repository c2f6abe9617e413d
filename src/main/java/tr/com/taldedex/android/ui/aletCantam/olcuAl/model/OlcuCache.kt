/*
 * Container holding a mutable ArrayList of Olcu records, kept under code shrinking.
 */
package tr.com.taldedex.android.ui.aletCantam.olcuAl.model

import androidx.annotation.Keep

@Keep
data class OlcuCache(
    val olculerim: ArrayList<Olcu>
)
