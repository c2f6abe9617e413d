/*
 * Three line-end constants, with ordinals in the order ARROW, ENDING, PLAIN.
 */
package tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit

enum class LineEnding {
    ARROW, ENDING, PLAIN
}
