/*
 * Value pairing a name with a file path, kept whole under code shrinking.
 */
package tr.com.taldedex.android.ui.aletCantam.olcuAl.model

import androidx.annotation.Keep

@Keep
data class Olcu(val name: String, val filePath: String)
