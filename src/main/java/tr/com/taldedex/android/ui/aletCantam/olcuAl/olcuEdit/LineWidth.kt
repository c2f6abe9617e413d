/*
 * Three stroke widths, with ordinals running from THIN at zero to THICK.
 */
package tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit

enum class LineWidth {
    THIN,
    MEDIUM,
    THICK
}
