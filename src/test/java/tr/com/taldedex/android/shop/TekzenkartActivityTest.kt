/*
 * Robolectric tests for the loyalty card screen. With a logged-in account and a points string set
 * in advance, the opened activity must show a QR code and a text line that both carry the card
 * number, plus a greeting block. It must also switch between one portrait layout and two landscape
 * layouts as accelerometer events arrive. A second test clears the account and expects the screen
 * to finish at once with a toast. The session, the points and the shadow sensor are all set before
 * open(), because the activity reads them during setup().
 */
package tr.com.taldedex.android.shop

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.common.SessionManager
import tr.com.taldedex.android.ui.taldedexKart.TekzenkartActivity

@RunWith(RobolectricTestRunner::class)
class TekzenkartActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * setup() runs the activity through create, start and resume, so every check sees the screen
     * as it is after onResume.
     */
    private fun open() = Robolectric.buildActivity(TekzenkartActivity::class.java, Intent(app, TekzenkartActivity::class.java)).setup().get()

    @Test
    fun cardShowsQrOfCardNumberWithGreetingAndPointsAndTurnsToTheTiltedSide() {
        Shop.loginAyse()
        TekzenkartActivity.setPoints("20,00 TL")
        val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        // The shadow accelerometer is added before open(), so it already exists when the activity
        // looks up sensors and registers for them.
        shadowOf(sensors).addSensor(accelerometer)
        val activity = open()

        val qr = (activity.findViewById<ImageView>(ViewIds.barcodeImageRight).drawable as BitmapDrawable).bitmap
        // Copies the ARGB pixels row by row, with a stride equal to the width, so ZXing's
        // RGBLuminanceSource can decode the drawn QR bitmap back into its text.
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        assertEquals("9790100020003001", QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels)))).text)
        assertEquals("9790100020003001", activity.findViewById<TextView>(ViewIds.barcodeText).text.toString())
        // The shown text is trimmed and NFC-normalised, so letters composed another way in the
        // layout text still match the expected string.
        assertEquals("Merhaba\nAyşe Yılmaz,\n\nKullanılabilir Puanınız\n20,00 TL\n\nYandaki QR Kodu gösteriniz\nyada aşağıdaki kodu söyleyiniz.\n\n9790100020003001",
            java.text.Normalizer.normalize(activity.findViewById<TextView>(ViewIds.informationText).text.toString().trim(), java.text.Normalizer.Form.NFC))

        // Each triple is a gravity reading along x and y and the one layout that must be visible
        // after it: strong negative x, then upright y, then strong positive x.
        for ((gx, gy, shown) in listOf(Triple(-9.5f, 1f, ViewIds.landscapeViewRight), Triple(0f, 9.8f, ViewIds.portraitView), Triple(9.5f, 1f, ViewIds.landscapeViewLeft))) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(floatArrayOf(gx, gy, 0f)).build())
            // Advances the main looper by 300 ms so any posted or delayed layout switch has run
            // before visibility is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            assertEquals(listOf(shown), listOf(ViewIds.landscapeViewLeft, ViewIds.landscapeViewRight, ViewIds.portraitView).filter { Shop.visible(activity, it) })
        }
    }

    @Test
    fun noCardClosesWithToast() {
        // With no saved account there is no card number, so the activity must finish during setup
        // and leave this toast.
        SessionManager.saveAccount(null)
        assertTrue(open().isFinishing)
        assertEquals("Kart Numarası Bulunamadı!", ShadowToast.getTextOfLatestToast())
    }
}
