package tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit.gesture.detectors

import android.view.ScaleGestureDetector
import tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit.gesture.listeners.GestureListener

/**
 * Sıkıştırma hareketinin katsayılarını başlangıç ölçeğiyle çarparak biriktirir ve dinleyiciye her
 * seferinde mutlak ölçeği verir.
 */
class ScaleGestureListener(private val listener: GestureListener, private var scale: Float) :
    ScaleGestureDetector.SimpleOnScaleGestureListener() {

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        scale *= detector.scaleFactor
        listener.onScale(scale)
        return true
    }
}
