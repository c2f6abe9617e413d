package tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit.gestureViews.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import tr.com.taldedex.android.R
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit.LineEnding
import tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit.gesture.detectors.RotationDetector
import tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit.gesture.detectors.ScaleGestureListener
import tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit.gesture.listeners.DeleteListener
import tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit.gesture.listeners.GestureListener
import tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit.gesture.listeners.TouchListener

/**
 * Ölçü çizgisi: ortasında girilen uzunluk yazan, iki ucu seçilen biçimde (0 ok, 1 dik uç çizgisi,
 * 2 düz) biten yatay çizgi. TextGestureView gibi sürüklenir, iki parmakla büyütülür ve döndürülür;
 * düzenlenmediği sürece içeriğinin görüntüsünü gösterir.
 */
class RulerGestureView(
    context: Context,
    text: String,
    lineColor: Int,
    lineEnding: Int,
    listener: DeleteListener,
    private val touchCallback: TouchListener
) : FrameLayout(context), GestureListener {
    /**
     * Fed every touch event before the drag step; its listener reports scale factors relative to
     * the size captured at creation.
     */
    private val scaleDetector: ScaleGestureDetector
    private val rotationDetector: RotationDetector
    private var offsetX = 0f
    private var offsetY = 0f
    private var gestureActive = false
    private var touchLocked = false

    /**
     * Bound to the looper of the thread that builds the view; hideRunnable runs there.
     */
    private val handler = Handler()
    private val fadeInAnim: Animation = AnimationUtils.loadAnimation(context, R.anim.fade_in)
    private val fadeOutAnim: Animation = AnimationUtils.loadAnimation(context, R.anim.fade_out)
    /**
     * Posted by showIndicator and replaced on every touch, so the fade-out follows the last touch.
     */
    private val hideRunnable = Runnable { fadeOutIndicator() }
    /**
     * Unscaled size of the content; onScale multiplies this, never the current size, so scales
     * don't compound.
     */
    private val baseLayoutParams: ViewGroup.LayoutParams

    init {
        View.inflate(context, R.layout.item_ruler_gestureview, this)
        // The indicator is forced VISIBLE while either fade runs and takes its final visibility
        // only when the animation ends.
        fadeOutAnim.setAnimationListener(indicatorVisibilityAtEnd(View.GONE))
        fadeInAnim.setAnimationListener(indicatorVisibilityAtEnd(View.VISIBLE))
        scaleDetector = ScaleGestureDetector(context, ScaleGestureListener(this, 1f))
        rotationDetector = RotationDetector(this)

        findViewById<TextView>(ViewIds.textview).text = text
        findViewById<TextView>(ViewIds.textview).setTextColor(lineColor)
        // lineEnding must be a valid index into LineEnding, or this throws. PLAIN (2) leaves both
        // arrow heads and end bars hidden.
        val ending = LineEnding.values()[lineEnding]
        // Hidden parts are coloured too, so every ending shows in the same colour.
        for (id in intArrayOf(ViewIds.horizontalPlainLine1, ViewIds.horizontalPlainLine2, ViewIds.lineEnd1, ViewIds.lineEnd2,
                ViewIds.lineArrowHead1, ViewIds.lineArrowHead2, ViewIds.lineArrowHead3, ViewIds.lineArrowHead4)) {
            findViewById<View>(id).setBackgroundColor(lineColor)
        }
        for (id in intArrayOf(ViewIds.lineArrowHead1, ViewIds.lineArrowHead2, ViewIds.lineArrowHead3, ViewIds.lineArrowHead4)) {
            findViewById<View>(id).visibility = if (ending == LineEnding.ARROW) View.VISIBLE else View.GONE
        }
        for (id in intArrayOf(ViewIds.lineEnd1, ViewIds.lineEnd2)) {
            findViewById<View>(id).visibility = if (ending == LineEnding.ENDING) View.VISIBLE else View.GONE
        }

        // Boyutu içerikten alınır; ölçek hep bu ilk boyutla çarpılır.
        val content = findViewById<FrameLayout>(ViewIds.contentLayout)
        content.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        baseLayoutParams = ViewGroup.LayoutParams(content.measuredWidth, content.measuredHeight)
        // A separate instance from baseLayoutParams, so later layout changes never alter the base
        // size.
        layoutParams = ViewGroup.LayoutParams(content.measuredWidth, content.measuredHeight)
        findViewById<FrameLayout>(ViewIds.rootLayout).layoutParams =
            LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // Gösterge görüntüye girmesin diye görüntü alınırken gizlenir; sonra içerik yerine görüntü gösterilir.
        findViewById<FrameLayout>(ViewIds.indicatorLayout).visibility = View.GONE
        findViewById<ImageView>(ViewIds.imageOfView).visibility = View.GONE
        // Only the image is drawn on screen from here on; changes to the content views after this
        // do not show.
        findViewById<ImageView>(ViewIds.imageOfView).setImageBitmap(captureView(findViewById(ViewIds.rootLayout)))
        findViewById<FrameLayout>(ViewIds.indicatorLayout).visibility = View.VISIBLE
        findViewById<ImageView>(ViewIds.imageOfView).visibility = View.VISIBLE
        // The content is hidden, so the captured image is what the user sees and scales.
        content.visibility = View.GONE

        findViewById<ImageView>(ViewIds.btnDelete).setOnClickListener { listener.onDelete(this) }
    }

    /**
     * Builds the listener for one fade: VISIBLE at the start, the given visibility at the end.
     */
    private fun indicatorVisibilityAtEnd(visibility: Int) = object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {
            findViewById<FrameLayout>(ViewIds.indicatorLayout).visibility = View.VISIBLE
        }

        override fun onAnimationEnd(animation: Animation?) {
            findViewById<FrameLayout>(ViewIds.indicatorLayout).visibility = visibility
        }

        override fun onAnimationRepeat(animation: Animation?) {}
    }

    /**
     * A zero measured width or height makes createBitmap throw.
     */
    private fun captureView(view: View): Bitmap {
        view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    private fun fadeOutIndicator() {
        // Only starts from VISIBLE, so a late hideRunnable after hideIndicator does nothing.
        if (findViewById<FrameLayout>(ViewIds.indicatorLayout).visibility == View.VISIBLE)
            findViewById<FrameLayout>(ViewIds.indicatorLayout).startAnimation(fadeOutAnim)
    }

    private fun fadeInIndicator() {
        // Only starts from GONE, so touches during a visible indicator do not restart the fade-in.
        if (findViewById<FrameLayout>(ViewIds.indicatorLayout).visibility == View.GONE)
            findViewById<FrameLayout>(ViewIds.indicatorLayout).startAnimation(fadeInAnim)
    }

    override fun onRotate(detector: RotationDetector) {
        gestureActive = true
        // The view turns opposite to the sign of the detector's angle.
        rotation -= detector.getAngle()
    }

    override fun onScale(scale: Float) {
        gestureActive = true
        // E.g. a 200×40 base at scale 1.5 becomes 300×60.
        layoutParams = LayoutParams((baseLayoutParams.width * scale).toInt(), (baseLayoutParams.height * scale).toInt())
        invalidate()
    }

    /**
     * Hides at once without animation; a pending hideRunnable then finds it GONE and does nothing.
     */
    fun hideIndicator() {
        findViewById<FrameLayout>(ViewIds.indicatorLayout).visibility = View.GONE
    }

    /** Göstergeyi gösterir ve son çağrıdan 2 saniye sonra söndürür */
    fun showIndicator() {
        fadeInIndicator()
        handler.removeCallbacks(hideRunnable)
        handler.postDelayed(hideRunnable, 2000)
    }

    fun lockTouch() {
        touchLocked = true
    }

    fun unlockTouch() {
        touchLocked = false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With touch locked the event is not consumed, so it can reach the views below.
        if (touchLocked) return false
        // Every event restarts the 2-second hide timer.
        showIndicator()
        when (event.action) {
            MotionEvent.ACTION_DOWN -> touchCallback.onTouchDown()
            MotionEvent.ACTION_UP -> touchCallback.onTouchUp()
        }
        // Both detectors see every event, including down and up, so they can track pointers.
        scaleDetector.onTouchEvent(event)
        rotationDetector.onTouchEvent(event)
        // onScale or onRotate set gestureActive; when either has already fired, the event is not
        // treated as a drag.
        if (!gestureActive) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Offset in screen coordinates: view at x=100 with finger at rawX=250 gives
                    // -150; finger at 300 then puts the view at 150.
                    offsetX = x - event.rawX
                    offsetY = y - event.rawY
                }
                // rawX/rawY do not shift as the view moves, so the offset stays fixed; duration 0
                // moves it at once.
                MotionEvent.ACTION_MOVE -> animate().x(event.rawX + offsetX).y(event.rawY + offsetY).setDuration(0).start()
            }
        }
        // Cleared after every event, so one gesture event does not block later drags.
        gestureActive = false
        invalidate()
        return true
    }
}
