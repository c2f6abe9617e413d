/*
 * Immutable single-string holder, kept by @Keep through code shrinking.
 */
package tr.com.taldedex.android.ui.example

import androidx.annotation.Keep

@Keep
data class ExampleModel(val data: String)
