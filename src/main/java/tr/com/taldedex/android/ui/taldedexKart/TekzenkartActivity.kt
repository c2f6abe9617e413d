/*
 * Shows the signed-in account's card number as a QR code beside a text panel, and switches between
 * one portrait view and two landscape views as the device is tilted. onCreate builds the bitmap
 * through createQrBitmap and getEncodingHint, fills the image and text views, and creates an
 * accelerometer listener without registering it. onResume registers that listener, and onPause
 * unregisters it and drops any pending layout change. The listener writes tilted and tiltDirection
 * and then posts layoutRunnable with a 250 ms delay. When the runnable fires, callback reads those
 * fields and calls showPortraitLayout or showLandscapeLayout.
 */
package tr.com.taldedex.android.ui.taldedexKart

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException

import io.github.inflationx.viewpump.ViewPumpContextWrapper

import java.util.EnumMap

import kotlin.math.abs

import tr.com.taldedex.android.R
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.common.SessionManager

class TekzenkartActivity : Activity() {
    /**
     * points lives in the companion, so a value given to setPoints is shared by every instance and
     * stays "0" until set; onCreate reads it once, when it builds the text.
     */
    companion object {
        private var points = "0"
        fun setPoints(p: String) {
            points = p
        }
    }

    /**
     * Both stay null until the end of onCreate, which is why onPause and onResume reach them
     * through null-safe calls.
     */
    private var sensorManager: SensorManager? = null
    private var sensorListener: SensorEventListener? = null

    private val colorWhite = Color.WHITE
    private val colorBlack = Color.BLACK

    // 0 = tilted left, 1 = tilted right
    var tiltDirection = 0
    // 0 = portrait, 1 = landscape
    var tilted = 0

    /**
     * The handler is created while the activity is built on the main thread, so posted layout
     * changes run on that looper, where views may be touched.
     */
    val handler = Handler()
    /**
     * Reads tilted and tiltDirection when it runs, not when it is posted, so only the latest
     * values count; a tilted value other than 0 or 1 changes nothing.
     */
    var callback: () -> Unit = {
        when (tilted) {
            0 -> showPortraitLayout()
            1 -> showLandscapeLayout(tiltDirection)
        }
    }

    // One instance, so removeCallbacks finds the posted one.
    private val layoutRunnable = ActionRunnable { callback() }

    /**
     * Returns null for null content or when the writer rejects the input with
     * IllegalArgumentException; a WriterException is not caught here and reaches the caller.
     */
    private fun createQrBitmap(
        content: String?,
        format: BarcodeFormat,
        width: Int,
        height: Int
    ): Bitmap? {
        if (content != null) {
            val encoding = getEncodingHint(content)

            // The hints map stays null unless a character set is needed, which leaves the writer's
            // default encoding in place.
            val hints = encoding?.run {
                val h = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java)
                h[EncodeHintType.CHARACTER_SET] = this
                h
            }

            val result = try {
                MultiFormatWriter().encode(content, format, width, height, hints)
            } catch (iae: IllegalArgumentException) {
                return null
            }
            // The pixel array and bitmap take the matrix's own size rather than the requested one.
            val w = result.width
            val h = result.height
            val pixels = IntArray(w * h)
            for (y in 0 until h) {
                // Pixels are stored row by row: with w = 600, the module at x = 3, y = 2 lands at
                // index 2 * 600 + 3 = 1203.
                val offset = y * w
                for (x in 0 until w) {
                    pixels[offset + x] = if (result.get(x, y)) colorBlack else colorWhite
                }
            }
            return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply {
                setPixels(pixels, 0, w, 0, 0, w, h)
            }
        } else {
            return null
        }
    }

    /**
     * Checks for any character above 0xFF. An all-digit card number yields null, one containing
     * 'Ğ' (U+011E) yields "UTF-8", and empty content yields null.
     */
    private fun getEncodingHint(content: CharSequence): String? {
        return content.indices
            .asSequence()
            .any { content[it].toInt() > 0xFF }
            .let { r ->
                when (r) {
                    true -> "UTF-8"
                    else -> null
                }
            }
    }

    /**
     * Direction 0 shows only the left landscape panel and 1 only the right, and both hide the
     * portrait view; any other value leaves every view as it was.
     */
    private fun showLandscapeLayout(direction: Int) {
        when (direction) {
            0 -> {
                findViewById<LinearLayout>(ViewIds.landscapeViewLeft).apply {
                    visibility = View.VISIBLE
                }
                findViewById<LinearLayout>(ViewIds.landscapeViewRight).apply {
                    visibility = View.GONE
                }
                findViewById<FrameLayout>(ViewIds.portraitView).apply {
                    visibility = View.GONE
                }
            }
            1 -> {
                findViewById<LinearLayout>(ViewIds.landscapeViewRight).apply {
                    visibility = View.VISIBLE
                }
                findViewById<LinearLayout>(ViewIds.landscapeViewLeft).apply {
                    visibility = View.GONE
                }
                findViewById<FrameLayout>(ViewIds.portraitView).apply {
                    visibility = View.GONE
                }

            }
        }

    }

    private fun showPortraitLayout() {
        findViewById<LinearLayout>(ViewIds.landscapeViewRight).apply {
            visibility = View.GONE
        }
        findViewById<LinearLayout>(ViewIds.landscapeViewLeft).apply {
            visibility = View.GONE
        }
        findViewById<FrameLayout>(ViewIds.portraitView).apply {
            visibility = View.VISIBLE
        }
    }

    override fun attachBaseContext(base: Context?) {
        // base!! throws if null arrives; wrapping before super makes the views this activity
        // inflates pass through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base!!))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The no-title feature must be requested before setContentView, because the window rejects
        // it once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_tekzenkart)

        // Below Lollipop an extra white background view is made visible; on newer versions it
        // keeps the visibility set in the layout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            findViewById<View>(ViewIds.whiteBgForLowerLollipop).apply {
                visibility = View.VISIBLE
            }
        }

        findViewById<FrameLayout>(ViewIds.outsideView).apply {
            setOnClickListener { finish() }
        }
        try {
            // One 600 x 600 bitmap goes into both image views. A null kartNo gives a null bitmap,
            // so both views end up empty and no exception is thrown.
            val barcodeBitmap = createQrBitmap(
                SessionManager.getAccount()!!.kartNo,
                BarcodeFormat.QR_CODE,
                600,
                600
            )
            findViewById<ImageView>(ViewIds.barcodeImage).apply {
                setImageBitmap(barcodeBitmap)
            }
            findViewById<ImageView>(ViewIds.barcodeImageRight).apply {
                setImageBitmap(barcodeBitmap)
            }
        } catch (e: WriterException) {
            // An encoding failure is only logged, and setup goes on with the image views left
            // unset.
            e.printStackTrace()
        } catch (e: Exception) {
            // Any other failure, such as getAccount()!! throwing when there is no account, shows a
            // short toast and closes the activity. The return skips the rest of setup, so the
            // sensor listener is never created.
            Toast.makeText(this, "Kart Numarası Bulunamadı!", Toast.LENGTH_SHORT)
                .show()
            finish()
            return
        }

        findViewById<TextView>(ViewIds.barcodeText).apply {
            text = SessionManager.getAccount()!!.kartNo
        }

        findViewById<TextView>(ViewIds.informationText).apply {
            // Html.fromHtml turns the br and b tags into line breaks and bold spans. The text
            // combines the account name, the companion's points and the card number, and the
            // right-hand panel below gets the same text.
            text = Html.fromHtml(
                "Merhaba<br/>" +
                        "<b>" + SessionManager.getAccount()!!.isimSoyisim + "</b>," + "<br/><br/>" +
                        "Kullanılabilir Puanınız<br/>" +
                        "<b>" + points + "</b><br/><br/>" +
                        "Yandaki QR Kodu go\u0308steriniz<br/>yada as\u0327ag\u0306\u0131daki kodu so\u0308yleyiniz.<br/><br/>" +
                        "<b>" + SessionManager.getAccount()!!.kartNo + "</b>"
            )
        }

        findViewById<TextView>(ViewIds.informationTextRight).apply {
            text = Html.fromHtml(
                "Merhaba<br/>" +
                        "<b>" + SessionManager.getAccount()!!.isimSoyisim + "</b>," + "<br/><br/>" +
                        "Kullanılabilir Puanınız<br/>" +
                        "<b>" + points + "</b><br/><br/>" +
                        "Yandaki QR Kodu go\u0308steriniz<br/>yada as\u0327ag\u0306\u0131daki kodu so\u0308yleyiniz.<br/><br/>" +
                        "<b>" + SessionManager.getAccount()!!.kartNo + "</b>"
            )
        }

        // The listener is only created here; because onResume registers it, no readings arrive
        // before the activity resumes.
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        sensorListener = object : SensorEventListener {
            // Starts at -1 so that the first reading always counts as a change and posts a layout.
            // It belongs to the listener object, so it keeps its value across pause and resume.
            private var lastTilted = -1

            override fun onAccuracyChanged(p0: Sensor?, p1: Int) {}

            override fun onSensorChanged(event: SensorEvent?) {
                if (event == null) return
                val newTilted: Int

                val gx = event.values[0]

                val gy = event.values[1].toDouble()

                // Landscape means y between -6.5 and 6.5 and x beyond ±2. For example, x = -8, y =
                // 3 is landscape with tiltDirection 1, while x = 1.5, y = 3 or any reading with y
                // = 9 counts as portrait.
                if (gy < 6.5 && gy > -6.5 && abs(gx) > 2) {
                    // Only a change of state posts. Going straight from a left tilt to a right
                    // tilt keeps lastTilted at 1, so tiltDirection does not update until a
                    // portrait reading comes in between.
                    if (lastTilted != 1) {
                        // We haven't seen LANDSCAPE yet -- start timer

                        // It could be that we're switching dirctions, so
                        // cancel old timer
                        handler.removeCallbacks(layoutRunnable)
                        // tilted and tiltDirection are set before the post, so the delayed
                        // callback reads the new values.
                        tilted = 1
                        if (gx < 0) {
                            tiltDirection = 1
                            handler.postDelayed(
                                layoutRunnable,
                                250L
                            )
                        } else {
                            tiltDirection =
                                0
                            handler.postDelayed(
                                layoutRunnable,
                                250L
                            )
                        }
                    }
                    newTilted = 1
                } else {
                    // It may be that we were coming from a LANDSCAPE
                    // tilt direction that was about to switch to PORTRAIT.
                    // In this case, cancel the old timed event
                    // before setting a new event
                    if (lastTilted != 0) {
                        // Removing before posting keeps at most one change pending, so quick flips
                        // apply only the state seen last, 250 ms after the last post.
                        handler.removeCallbacks(layoutRunnable)
                        tilted = 0
                        handler.postDelayed(
                            layoutRunnable,
                            250L
                        )
                    }

                    newTilted = 0
                }

                // Recorded after every reading, so repeated readings in the same state post
                // nothing.
                lastTilted = newTilted
            }
        }

    }

    override fun onPause() {
        // Dropping the pending runnable keeps a layout change from running while paused, and
        // unregistering stops the accelerometer readings.
        handler.removeCallbacks(layoutRunnable)
        sensorManager?.unregisterListener(sensorListener)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Registers the accelerometer at game rate. The listener keeps its lastTilted from before
        // the pause, so seeing the same state again posts nothing.
        sensorManager?.registerListener(sensorListener, sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME)
        // A layout change cancelled on pause is applied now.
        handler.postDelayed(layoutRunnable, 250L)
    }
}
