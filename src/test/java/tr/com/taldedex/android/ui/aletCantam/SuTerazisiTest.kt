/*
 * Sends accelerometer events to the spirit-level screen and checks the degree text and the
 * rotation of the turning layout. tilt splits gravity into x and y parts for a given angle, sends
 * the event to every registered listener, and waits out the turn animation. The accelerometer must
 * be added before the screen is built. Without one, the screen shows a toast and finishes.
 */
package tr.com.taldedex.android.ui.aletCantam

import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowToast
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.ui.aletCantam.suTerazisi.SuTerazisiActivity
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SuTerazisiTest {
    /**
     * This sensor manager shadow is shared with the screen, so listeners the screen registers
     * receive the events sent here.
     */
    private val sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java))

    /** The device tilted by the given degrees, then the 50 ms turn animation run out */
    private fun tilt(degrees: Double) {
        // Splits 9.81 into x = 9.81·sin θ and y = 9.81·cos θ. For 30° this gives about 4.905 and
        // 8.496, whose angle from the y axis is 30°.
        val g = floatArrayOf((9.81 * Math.sin(Math.toRadians(degrees))).toFloat(), (9.81 * Math.cos(Math.toRadians(degrees))).toFloat(), 0f)
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setValues(g)
            .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).build())
        // 500 ms is far longer than the 50 ms animation, so the rotation has reached its final
        // value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    @Test
    fun angleFollowsTheAccelerometerSkippingJitterAndSpikes() {
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        val screen = Robolectric.buildActivity(SuTerazisiActivity::class.java).setup().get()
        val text = screen.findViewById<TextView>(ViewIds.degreeText)
        tilt(30.0)
        assertEquals("30°", text.text)
        assertEquals(30f, screen.findViewById<LinearLayout>(ViewIds.rotateIt).rotation)
        tilt(31.5)
        // 31.5 shows as 31, so the shown degree is cut down rather than rounded.
        assertEquals("31°", text.text)
        tilt(31.9)
        assertEquals("31°", text.text)
        tilt(70.0)
        // A single jump from 31.9 to 70 leaves the text at 31.
        assertEquals("31°", text.text)
        tilt(70.4)
        // A second reading near 70 is accepted, so only a lone spike is skipped.
        assertEquals("70°", text.text)
    }

    @Test
    fun withoutAccelerometerTellsAndCloses() {
        // No sensor is added here, so the screen finds no accelerometer.
        val screen = Robolectric.buildActivity(SuTerazisiActivity::class.java).setup().get()
        assertEquals("Cihazınız bu aleti desteklememektedir.", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.isFinishing)
    }
}
