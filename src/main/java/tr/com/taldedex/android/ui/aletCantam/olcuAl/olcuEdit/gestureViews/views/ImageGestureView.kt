/*
 * Shows a bitmap in a frame that can be dragged, pinch-scaled and rotated, and that has a delete
 * button and an indicator that hides itself. At construction it inflates a layout, draws the
 * content into a snapshot bitmap, shows that snapshot in a second ImageView and hides the original
 * content. Each touch shows the indicator again and restarts a two-second fade-out timer. It then
 * passes down and up to the TouchListener and feeds the scale and rotation detectors. Their
 * callbacks set gestureActive, so that event is not also treated as a drag. While lockGestures is
 * in effect, touches are refused until unlockGestures is called.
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

import tr.com.taldedex.android.R
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit.gesture.detectors.RotationDetector
import tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit.gesture.detectors.ScaleGestureListener
import tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit.gesture.listeners.DeleteListener
import tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit.gesture.listeners.GestureListener
import tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit.gesture.listeners.TouchListener

class ImageGestureView : FrameLayout, GestureListener {

    private lateinit var scaleDetector: ScaleGestureDetector
    private lateinit var rotationDetector: RotationDetector

    private var scale = 1f
    private var gestureActive = false
    private val touchListener: TouchListener
    /**
     * Offset from the finger's raw screen position to the view's x/y, saved on ACTION_DOWN so
     * dragging keeps the grab point; e.g. view x=100 and rawX=150 give dragX=-50, so a move to
     * rawX=200 puts x at 150.
     */
    private var dragX = 0f
    private var dragY = 0f
    /**
     * Unscaled content size; onScale multiplies this, so scale factors apply to the original size
     * and do not compound.
     */
    private lateinit var initialParams: ViewGroup.LayoutParams

    /**
     * One shared instance, so removeCallbacks can cancel a pending hide before a new one is
     * posted.
     */
    private val hideRunnable: Runnable = Runnable { fadeOutIndicator() }
    private lateinit var fadeOutAnim: Animation
    private lateinit var fadeInAnim: Animation
    private lateinit var handler: Handler
    private var locked: Boolean = false

    /**
     * Created lazily by findCachedView and maps each view id to the child found for it.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * A null context throws NullPointerException at the !! before anything is inflated.
     */
    constructor(
        context: Context?,
        image: Bitmap,
        color: Int,
        listener: DeleteListener,
        touchListener: TouchListener
    ) : super(context!!) {
        this.touchListener = touchListener
        startInflate(context, image, color, listener)
    }

    private fun startInflate(
        context: Context?,
        image: Bitmap,
        color: Int,
        deleteListener: DeleteListener
    ) {

        // Adds the layout's children to this view; every findCachedView lookup below depends on
        // this running first.
        inflate(context, R.layout.item_image_gestureview, this)

        fadeOutAnim = AnimationUtils.loadAnimation(context, R.anim.fade_out)
        fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in)
        // Fade-out keeps the indicator visible while it runs and sets it to GONE at the end, which
        // is the state fadeInIndicator checks for.
        fadeOutAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                findCachedView(ViewIds.indicatorLayout).visibility = VISIBLE
            }

            override fun onAnimationEnd(animation: Animation) {
                findCachedView(ViewIds.indicatorLayout).visibility = GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        fadeInAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                findCachedView(ViewIds.indicatorLayout).visibility = VISIBLE
            }

            override fun onAnimationEnd(animation: Animation) {
                findCachedView(ViewIds.indicatorLayout).visibility = VISIBLE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        // Handler with no arguments binds to the constructing thread's Looper; here it only runs
        // the hide timer.
        handler = Handler()

        scaleDetector = ScaleGestureDetector(context, ScaleGestureListener(this, scale))
        rotationDetector = RotationDetector(this)

        (findCachedView(ViewIds.imageview) as ImageView).setImageBitmap(image)

        // Measure the content if it has no size yet and use its size for the layout params
        val contentLayout = findCachedView(ViewIds.contentLayout)
        if (contentLayout.measuredHeight <= 0 || contentLayout.measuredWidth <= 0) {
            contentLayout.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        // A separate object from this.layoutParams keeps the unscaled size after onScale replaces
        // the view's params.
        initialParams = ViewGroup.LayoutParams(contentLayout.measuredWidth, contentLayout.measuredHeight)
        this.layoutParams = ViewGroup.LayoutParams(contentLayout.measuredWidth, contentLayout.measuredHeight)

        // Set RootLayout width and height to generated image dimensions, as rootlayout will work as a canvas to capture image
        val rootLayout = findCachedView(ViewIds.rootLayout)
        rootLayout.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        )

        // as indicator is also a part of canvas captured on each action
        // it should be hidden to allow capturing without indicator
        findCachedView(ViewIds.indicatorLayout).visibility = GONE

        // once generated , view will be replaced with generated view image
        // which should be hidden
        findCachedView(ViewIds.imageOfView).visibility = GONE

        // create bitmap of view to use for next action
        (findCachedView(ViewIds.imageOfView) as ImageView).setImageBitmap(captureView(rootLayout))

        // after capture is created and indicator is invisible
        // content can be hidden and indicator can be shown again
        findCachedView(ViewIds.indicatorLayout).visibility = VISIBLE
        findCachedView(ViewIds.imageOfView).visibility = VISIBLE
        findCachedView(ViewIds.contentLayout).visibility = GONE


        // Passes this instance, so a listener shared by several views knows which one to delete.
        findCachedView(ViewIds.btnDelete).setOnClickListener { deleteListener.onDelete(this@ImageGestureView) }
    }

    override fun onRotate(detector: RotationDetector) {
        gestureActive = true
        // Subtracts each reported angle from the current rotation, so rotation builds up across
        // events.
        rotation = rotation - detector.getAngle()
    }

    /**
     * Replaces the layout params with the initial size times scale, truncated to Int; e.g. 200x100
     * at 1.5 becomes 300x150. Setting gestureActive stops the same event from also dragging.
     */
    override fun onScale(scale: Float) {
        gestureActive = true
        this.scale = scale
        val scaledWidth = initialParams.width * this.scale
        val scaledHeight = initialParams.height * this.scale

        layoutParams = FrameLayout.LayoutParams(scaledWidth.toInt(), scaledHeight.toInt())
        this.invalidate()
    }

    /**
     * Hides the indicator at once with no animation, and leaves any pending hideRunnable in place.
     */
    fun hideIndicator() {
        findCachedView(ViewIds.indicatorLayout).visibility = GONE
    }

    /**
     * Shows the indicator, then cancels before reposting, so only one 2000 ms hide is ever
     * pending.
     */
    fun resetHideTimer() {
        fadeInIndicator()
        handler.removeCallbacks(hideRunnable)
        handler.postDelayed(hideRunnable, 2000)
    }

    fun lockGestures() {
        locked = true
    }

    fun unlockGestures() {
        locked = false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returning false while locked lets the event go elsewhere; the indicator, timer and
        // listeners are all skipped.
        if (locked)
            return false

        fadeInIndicator()
        handler.removeCallbacks(hideRunnable)
        handler.postDelayed(hideRunnable, 2000)

        when (event!!.action) {
            // Only plain down and up are forwarded; moves and extra-pointer actions do not reach
            // touchListener.
            MotionEvent.ACTION_DOWN -> this.touchListener.onTouchDown()
            MotionEvent.ACTION_UP -> this.touchListener.onTouchUp()
        }

        // Detectors run before the drag logic so their callbacks can set the gestureActive flag first.
        scaleDetector.onTouchEvent(event)
        rotationDetector.onTouchEvent(event)

        if (!gestureActive) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    dragX = this.x - event.rawX
                    dragY = this.y - event.rawY
                }

                // A zero-duration animation moves the view at once to the finger position plus the
                // grab offset.
                MotionEvent.ACTION_MOVE -> this.animate()
                    .x(event.rawX + dragX)
                    .y(event.rawY + dragY)
                    .setDuration(0)
                    .start()
            }
        }
        // Cleared after every event, so the next event can drag unless a detector sets the flag
        // again.
        gestureActive = false
        this.invalidate()
        // Returning true claims the touch, so the later move and up events of the gesture come
        // here.
        return true
    }

    private fun fadeOutIndicator() {
        // Only starts the fade when the indicator is visible, so the animation is not restarted on
        // a hidden view.
        if (findCachedView(ViewIds.indicatorLayout).visibility == VISIBLE)
            findCachedView(ViewIds.indicatorLayout).startAnimation(fadeOutAnim)

    }

    private fun fadeInIndicator() {
        if (findCachedView(ViewIds.indicatorLayout).visibility == GONE)
            findCachedView(ViewIds.indicatorLayout).startAnimation(fadeInAnim)
    }

    /**
     * Draws v into a new ARGB_8888 bitmap. A measured view is sized by its layout params and keeps
     * its current bounds. Otherwise it is first measured, then laid out at its measured size from
     * the origin.
     */
    private fun captureView(v: View): Bitmap {
        if (v.measuredHeight > 0) {
            val b = Bitmap.createBitmap(v.layoutParams.width, v.layoutParams.height, Bitmap.Config.ARGB_8888)
            val c = Canvas(b)
            v.layout(v.left, v.top, v.right, v.bottom)
            v.draw(c)
            return b
        } else {
            v.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            val b = Bitmap.createBitmap(v.measuredWidth, v.measuredHeight, Bitmap.Config.ARGB_8888)
            val c = Canvas(b)
            v.layout(0, 0, v.measuredWidth, v.measuredHeight)
            v.draw(c)
            return b
        }
    }

    /**
     * Looks up each id only once through findViewById and returns the stored View on later calls.
     */
    fun findCachedView(id: Int): View {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        return viewCache!!.getOrPut(id) { findViewById(id) }
    }
}
