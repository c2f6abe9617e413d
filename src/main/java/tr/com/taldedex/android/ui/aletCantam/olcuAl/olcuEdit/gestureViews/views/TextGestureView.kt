/*
 * Shows coloured text as an overlay that can be moved, scaled and rotated, with an indicator that
 * fades in and out as the view is touched. The constructor inflates the layout and measures the
 * text content. It sizes this view to that content, snapshots the root layout into a bitmap for
 * the image view, and then hides the live content. Each touch restarts the indicator's fade-out
 * timer and reports down and up to the touch callback. It also feeds the scale and rotation
 * detectors, and drags the view only when neither of their callbacks ran for that event. lockTouch
 * and unlockTouch gate all of this, and the delete button passes this view to the delete listener.
 */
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
import tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit.gesture.detectors.RotationDetector
import tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit.gesture.detectors.ScaleGestureListener
import tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit.gesture.listeners.DeleteListener
import tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit.gesture.listeners.GestureListener
import tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit.gesture.listeners.TouchListener

class TextGestureView(
    context: Context,
    text: String,
    textColor: Int,
    listener: DeleteListener,
    touchListener: TouchListener
) : FrameLayout(context), GestureListener {
    private lateinit var scaleDetector: ScaleGestureDetector
    private lateinit var rotationDetector: RotationDetector
    /**
     * Offset from the finger's raw screen position to the view's position, taken on ACTION_DOWN,
     * so that while dragging the finger stays on the same spot of the view.
     */
    private var offsetX: Float = 0f
    private var offsetY: Float = 0f
    /**
     * Last factor received in onScale; the scale detector listener is built with its starting
     * value of 1.
     */
    private var scale: Float = 1f
    /**
     * Set by onScale or onRotate while the detectors handle an event, and cleared at the end of
     * onTouchEvent, so it covers only the current event.
     */
    private var gestureActive: Boolean = false
    /**
     * While true, onTouchEvent returns false before touching the indicator, the callbacks or the
     * position.
     */
    private var touchLocked: Boolean = false

    private val handler: Handler = Handler()
    private lateinit var touchCallback: TouchListener
    private lateinit var fadeInAnim: Animation
    private lateinit var fadeOutAnim: Animation
    // Fades the indicator out after the view has been left untouched for a while
    private val hideRunnable: Runnable = Runnable { fadeOutIndicator() }

    /**
     * Unscaled size measured from the content at construction; onScale always multiplies this size
     * rather than the current one, so successive factors do not compound.
     */
    private lateinit var baseLayoutParams: ViewGroup.LayoutParams

    init {
        touchCallback = touchListener
        View.inflate(context, R.layout.item_text_gestureview, this)

        fadeOutAnim = AnimationUtils.loadAnimation(context, R.anim.fade_out)
        fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in)

        // The fade-out sets the indicator to GONE only when it ends, which lets fadeInIndicator
        // start again once the view is hidden.
        fadeOutAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {
                findViewById<FrameLayout>(ViewIds.indicatorLayout).visibility = View.VISIBLE
            }

            override fun onAnimationEnd(p0: Animation?) {
                findViewById<FrameLayout>(ViewIds.indicatorLayout).visibility = View.GONE
            }

            override fun onAnimationRepeat(p0: Animation?) {}

        })

        // The fade-in keeps the indicator VISIBLE from start to end, so fadeInIndicator's GONE
        // check fails while the animation runs and a second fade-in is not started.
        fadeInAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {
                findViewById<FrameLayout>(ViewIds.indicatorLayout).visibility = View.VISIBLE

            }

            override fun onAnimationEnd(p0: Animation?) {
                findViewById<FrameLayout>(ViewIds.indicatorLayout).visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(p0: Animation?) {}

        })

        scaleDetector = ScaleGestureDetector(context, ScaleGestureListener(this, scale))
        rotationDetector = RotationDetector(this)

        findViewById<TextView>(ViewIds.textview).text = text
        findViewById<TextView>(ViewIds.textview).setTextColor(textColor)

        // Measures the content only if it has no size yet, so that the two sets of layout params
        // below get its wrap-content size.
        if (findViewById<FrameLayout>(ViewIds.contentLayout).measuredHeight <= 0 || findViewById<FrameLayout>(ViewIds.contentLayout).measuredWidth <= 0) {
            this.findViewById<FrameLayout>(ViewIds.contentLayout).measure(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }


        baseLayoutParams = ViewGroup.LayoutParams(
            findViewById<FrameLayout>(ViewIds.contentLayout).measuredWidth,
            findViewById<FrameLayout>(ViewIds.contentLayout).measuredHeight
        )
        layoutParams = ViewGroup.LayoutParams(
            findViewById<FrameLayout>(ViewIds.contentLayout).measuredWidth,
            findViewById<FrameLayout>(ViewIds.contentLayout).measuredHeight
        )
        findViewById<FrameLayout>(ViewIds.rootLayout).layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )

        // Indicator and image are GONE while the root layout is captured, so they are not drawn
        // into the bitmap.
        findViewById<FrameLayout>(ViewIds.indicatorLayout).visibility = View.GONE
        findViewById<ImageView>(ViewIds.imageOfView).visibility = View.GONE


        findViewById<ImageView>(ViewIds.imageOfView).setImageBitmap(
            captureView(
                findViewById<FrameLayout>(
                    ViewIds.rootLayout
                )
            )
        )

        // After the snapshot, the image stands in for the text: the content layout is hidden and
        // the indicator shown.
        findViewById<FrameLayout>(ViewIds.indicatorLayout).visibility = View.VISIBLE
        findViewById<ImageView>(ViewIds.imageOfView).visibility = View.VISIBLE
        findViewById<FrameLayout>(ViewIds.contentLayout).visibility = View.GONE

        findViewById<ImageView>(ViewIds.btnDelete).setOnClickListener(object : OnClickListener {
            override fun onClick(p0: View?) {
                listener.onDelete(this@TextGestureView)
            }
        })
    }

    private fun fadeOutIndicator() {
        if (findViewById<FrameLayout>(ViewIds.indicatorLayout).visibility == View.VISIBLE) findViewById<FrameLayout>(
            ViewIds.indicatorLayout
        ).startAnimation(fadeOutAnim)
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap. A view already measured is drawn at its current
     * bounds, with the bitmap sized from its layout params. Otherwise the view is measured first
     * and laid out at the origin with its measured size.
     */
    private fun captureView(view: View): Bitmap {
        if (view.measuredHeight > 0) {
            val bitmap: Bitmap = Bitmap.createBitmap(
                view.layoutParams.width, view.layoutParams.height, Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            view.layout(view.left, view.top, view.right, view.bottom)
            view.draw(canvas)
            return bitmap
        } else {
            view.measure(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            val bitmap: Bitmap = Bitmap.createBitmap(
                view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            view.draw(canvas)
            return bitmap
        }
    }


    private fun fadeInIndicator() {

        if (findViewById<FrameLayout>(ViewIds.indicatorLayout).visibility == View.GONE) findViewById<FrameLayout>(
            ViewIds.indicatorLayout
        ).startAnimation(fadeInAnim)

    }

    override fun onRotate(rotationDetector: RotationDetector) {
        gestureActive = true
        // Subtracts the detector's angle from the View's rotation property, so each call turns the
        // view further from where it is.
        rotation -= rotationDetector.getAngle()
    }

    override fun onScale(scale: Float) {
        gestureActive = true
        this.scale = scale

        // Example: a base size of 200x80 with scale 1.5 gives layout params of 300x120.
        layoutParams = LayoutParams(
            (baseLayoutParams.width * scale).toInt(), (baseLayoutParams.height * scale).toInt()
        )

        invalidate()
    }

    /**
     * Hides the indicator at once with no animation; a pending hideRunnable then does nothing,
     * because fadeOutIndicator requires VISIBLE.
     */
    fun hideIndicator() {
        findViewById<FrameLayout>(ViewIds.indicatorLayout).visibility = View.GONE
    }

    fun showIndicator() {

        fadeInIndicator()

        // Removing the runnable before posting keeps a single pending fade-out, so repeated calls
        // push the hide to 2000 ms after the latest call.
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
        if (touchLocked) {
            // Returning false leaves the event unconsumed, so the view stops getting the rest of
            // that gesture.
            return false
        } else {

            fadeInIndicator()

            handler.removeCallbacks(hideRunnable)
            handler.postDelayed(hideRunnable, 2000)


            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchCallback.onTouchDown()
                }

                MotionEvent.ACTION_UP -> {
                    touchCallback.onTouchUp()
                }

                else -> {}
            }

            // Both detectors see the event before the drag check, because their callbacks are what
            // set gestureActive.
            scaleDetector.onTouchEvent(event)
            rotationDetector.onTouchEvent(event)

            // Dragging only applies when no scale or rotation gesture handled this event
            if (!gestureActive) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Example: with the view at x 100 and the finger down at raw x 250,
                        // offsetX is -150; a move to raw x 300 then places the view at x 150.
                        offsetX = x - event.rawX
                        offsetY = y - event.rawY
                    }

                    MotionEvent.ACTION_MOVE -> {
                        // Zero duration moves the view immediately to the new position.
                        animate().x(event.rawX + offsetX).y(event.rawY + offsetY).setDuration(0)
                            .start()
                    }

                    else -> {}
                }
            }
            // Reset after every event so that the next one can drag again if no gesture fires.
            gestureActive = false
            invalidate()
            // Consuming each event keeps the following MOVE and UP events coming to this view.
            return true
        }
    }


}
