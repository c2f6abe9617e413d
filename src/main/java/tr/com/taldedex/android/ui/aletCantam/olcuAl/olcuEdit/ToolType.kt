/*
 * Four tool kinds, with TEXT at ordinal zero through RULER at three.
 */
package tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit

enum class ToolType {
    TEXT, IMAGE, PEN, RULER
}
