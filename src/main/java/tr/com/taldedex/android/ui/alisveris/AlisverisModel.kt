/*
 * Wraps one string; @Keep stops code shrinking from removing or renaming it.
 */
package tr.com.taldedex.android.ui.alisveris

import androidx.annotation.Keep

@Keep
data class AlisverisModel(val data: String)
