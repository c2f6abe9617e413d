/*
 * Notified when a touch goes down and up on a gesture view.
 */
package tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit.gesture.listeners

interface TouchListener {

    fun onTouchDown()

    fun onTouchUp()
}
