/*
 * Formats a Double to a given number of rounded decimals, using the default locale's decimal
 * separator.
 */
package tr.com.taldedex.android.ui.aletCantam.cetvel

object DoubleFormatter {
    fun formatDigits(value: Double, digits: Int): String {
        return String.format("%.${digits}f", value)
    }
}
