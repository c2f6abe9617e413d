package tr.com.taldedex.android.ui.main

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import tr.com.taldedex.android.TestSupport
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.ui.main.StartSupport.homeLoaded

/**
 * The app's start (README): the API stand-in, then SplashActivity under Robolectric followed to
 * MainActivity through the first start's about pages; prints the main screen's visible texts and
 * writes target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        TestSupport.online()
        val main = StartSupport.startApp(firstStart = true)
        // the about pages move on by themselves and then hand over to the home screen
        TestSupport.waitUntil(30000) {
            StartSupport.passTime(500)
            main.homeLoaded()
        }
        // the popup that follows the about pages is closed as a user would, with back
        if (main.findViewById<View>(ViewIds.popupBannerLayout).isShown) main.onBackPressed()
        // Gives the popup's closing time to finish before the texts are read.
        StartSupport.passTime(500)
        val root = main.window.decorView
        println("== ${main.javaClass.simpleName}: visible texts")
        visibleTexts(root).forEach { println("  $it") }
        // The bitmap matches the decor view. At w360dp-h640dp and xhdpi (2 px per dp) that is 720
        // × 1280 px.
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        // PNG is lossless, so the quality value 100 has no effect.
        File("target/start.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screen written to target/start.png")
    }

    private fun visibleTexts(v: View): List<String> = when {
        // getGlobalVisibleRect is false for a view with no part on screen, so text scrolled out of
        // view is left out.
        !v.isShown || !v.getGlobalVisibleRect(Rect()) -> emptyList()
        // Newlines become spaces so each text prints on one line, and blank texts are dropped.
        v is TextView -> listOf(v.text.toString().replace('\n', ' ')).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { visibleTexts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
