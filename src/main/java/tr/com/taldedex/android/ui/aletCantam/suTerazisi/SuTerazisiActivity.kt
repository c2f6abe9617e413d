/*
 * Turns accelerometer readings into a tilt angle in degrees and rotates a degree label and a
 * layout to match it. The sensor is looked up in onCreate, the listener is registered in onResume
 * and removed in onPause, so readings arrive only while the activity is in the foreground. Each
 * reading passes a jitter and jump filter kept in lastAngle before the views animate.
 */
package tr.com.taldedex.android.ui.aletCantam.suTerazisi

import android.animation.Animator
import android.annotation.SuppressLint
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import kotlin.math.abs
import tr.com.taldedex.android.R
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.mvp.BaseActivity

class SuTerazisiActivity : BaseActivity() {
    private lateinit var sensorManager: SensorManager
    private var accelerometer: Sensor? = null
    /**
     * Last accepted angle, or null when the next reading should be accepted without comparison.
     */
    var lastAngle: Double? = null
    lateinit var fadeInAnim: Animation

    private val sensorListener = object : SensorEventListener {
        @SuppressLint("SetTextI18n")
        override fun onSensorChanged(event: SensorEvent) {

            val values = event.values
            // Angle from the x and y axis values in degrees: x 0 and y 9.8 give 0, and x 9.8 and y
            // 0 give 90.
            val angle = Math.atan2(
                values[0].toDouble(), values[1].toDouble()
            ) / (Math.PI / 180.0)

            // Ignore jitter below one degree; a large jump is skipped and the next reading shown
            if (lastAngle == null) {
                lastAngle = angle
            } else if (abs(lastAngle!! - angle) < 1.0f) {
                return
            } else if (abs(lastAngle!! - angle) >= 5.0f) {
                lastAngle = null
                return
            }

            // Example: with lastAngle 10, a reading of 10.5 is dropped and 13 is shown. A reading
            // of 17 then clears lastAngle and shows nothing, and a following 17.2 is taken as a
            // first reading and shown.
            lastAngle = angle

            // toInt truncates toward zero, so 12.9 shows as 12 and -12.9 as -12.
            val roundedAngle = angle.toInt()

            // The label text changes only when its 50 ms rotation ends, and it fades in with the
            // new value.
            findViewById<TextView>(ViewIds.degreeText).animate()
                .rotation(roundedAngle.toFloat()).setDuration(50)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(p0: Animator) {}

                    override fun onAnimationEnd(p0: Animator) {
                        findViewById<TextView>(ViewIds.degreeText).startAnimation(fadeInAnim)
                        findViewById<TextView>(ViewIds.degreeText).text = "${roundedAngle}°"
                    }

                    override fun onAnimationCancel(p0: Animator) {}

                    override fun onAnimationRepeat(p0: Animator) {}
                }).start()

            findViewById<LinearLayout>(ViewIds.rotateIt).animate()
                .rotation(roundedAngle.toFloat()).setDuration(50)
                .setInterpolator(AccelerateDecelerateInterpolator()).start()
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_su_terazisi
    }

    private fun initSensor() {
        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

        // Without an accelerometer, the activity shows a short message and closes.
        if (accelerometer == null) {
            Toast.makeText(
                this, "Cihazınız bu aleti desteklememektedir.", Toast.LENGTH_SHORT
            ).show()
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<ImageView>(ViewIds.backButton).setOnClickListener { finish() }

        fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in)
        AnimationUtils.loadAnimation(this, R.anim.fade_out)

        initSensor()
    }

    override fun onPause() {
        // Unregistering before super.onPause stops the sensor readings while the activity is
        // paused.
        sensorManager.unregisterListener(sensorListener)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Registered at the SENSOR_DELAY_GAME rate, so the 50 ms animations are re-aimed often
        // while the device moves.
        sensorManager.registerListener(
            sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME
        )
    }
}
