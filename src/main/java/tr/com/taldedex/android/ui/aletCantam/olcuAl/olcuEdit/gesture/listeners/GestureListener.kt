/*
 * Receives rotation updates through their detector, and scale factors that ImageGestureView
 * applies to its initial size.
 */
package tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit.gesture.listeners

import tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit.gesture.detectors.RotationDetector

interface GestureListener {
    fun onRotate(detector: RotationDetector)
    fun onScale(scale: Float)
}
