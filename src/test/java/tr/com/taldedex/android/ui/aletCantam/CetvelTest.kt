/*
 * Robolectric test for the on-screen ruler. It checks that the tick container holds one tick per
 * tenth of the chosen unit over its measured height. It also checks that the distance label
 * follows a dragged handle, first in centimetres and, after the unit spinner switches, in inches.
 * Pixels are converted to length through displayMetrics.ydpi, which this run asserts to be 160.
 */
package tr.com.taldedex.android.ui.aletCantam

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.ui.aletCantam.cetvel.CetvelActivity
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CetvelTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** Drags a handle from where it is by dy pixels */
    private fun drag(handle: View, dy: Float) {
        // Down, move and up share one down time and are 10 ms apart; the start y of 500 is
        // arbitrary, and the handle is expected to move by the dy between the down and move
        // events.
        val t = SystemClock.uptimeMillis()
        val y = 500f
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, y, 0))
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10f, y + dy, 0))
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10f, y + dy, 0))
    }

    @Test
    fun rulerInCmAndInchMeasuresTheDistanceBetweenHandles() {
        val screen = Robolectric.buildActivity(CetvelActivity::class.java).setup().get()
        idle()
        val ydpi = screen.resources.displayMetrics.ydpi
        // The container's measured height is read after idle() has let layout run.
        val height = screen.findViewById<FrameLayout>(ViewIds.lengthLinesContainer).measuredHeight
        val ticks = { (screen.findViewById<FrameLayout>(ViewIds.lengthLinesContainer).getChildAt(0) as LinearLayout).childCount }
        // The expected tick count is the height in inches ×2.54, rounded to one decimal, then ×10,
        // which is one tick per millimetre; for example, 800 px at 160 dpi is 5 in = 12.7 cm → 127
        // ticks.
        assertEquals(String.format("%.1f", height / ydpi * 2.54).toDouble().times(10).toInt(), ticks())

        // At 160 dpi line2 starts 100 px below line1; dragged 60 px further the lines are 1 inch apart
        assertEquals(160f, ydpi)
        drag(screen.findViewById(ViewIds.line2grab), 60f)
        // 160 px at 160 dpi is 1 in = 2.54 cm, which is shown to one decimal as 2.5 cm.
        assertEquals("2.5 cm", screen.findViewById<TextView>(ViewIds.distance).text)

        screen.findViewById<Spinner>(ViewIds.lengthTypeSpinner).setSelection(1)
        idle()
        assertEquals("1.0 inch", screen.findViewById<TextView>(ViewIds.distance).text)
        // In inches the ticks are tenths, so 800 px at 160 dpi would be 5.0 in → 50 ticks.
        assertEquals(String.format("%.1f", height / ydpi).toDouble().times(10).toInt(), ticks())
    }
}
