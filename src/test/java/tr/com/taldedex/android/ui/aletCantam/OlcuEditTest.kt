/*
 * Robolectric tests for the measurement photo editor, run with native graphics so that canvas
 * drawing produces real pixels that can be read back. edit() puts a 200×300 grey bitmap into
 * OlcuEditActivity.imageBitmap before building the activity, because the editor takes its picture
 * from that static field. Tools are reached through the tools and settings buttons, text input
 * through MaterialDialog answers, and gestures through synthetic MotionEvents. Placed text, rulers
 * and images stay in gesture-view layers until they are accepted or rejected, and accepted drawing
 * is checked by rendering the CanvasView into a bitmap. The other tests cover saving to LocalCache
 * and to the gallery, error toasts, the camera permission and the prompt on leaving unsaved.
 */
package tr.com.taldedex.android.ui.aletCantam

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.karumi.dexter.DexterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import tr.com.taldedex.android.R
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.core.localcache.LocalCache
import tr.com.taldedex.android.stub.host.TestCamera
import tr.com.taldedex.android.ui.aletCantam.olcuAl.OlculerimActivity
import tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit.OlcuEditActivity
import tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit.gestureViews.views.CanvasView
import tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit.gestureViews.views.ImageGestureView
import tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit.gestureViews.views.RulerGestureView
import tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit.gestureViews.views.TextGestureView
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OlcuEditTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The default pen colour, which the pixel checks compare against.
     */
    private val orange = ContextCompat.getColor(app, R.color.taldedexOrange)

    /**
     * Runs main-looper work queued for the next 100 ms; it is called after every click and answer.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun edit(): OlcuEditActivity {
        OlcuEditActivity.imageBitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
        return Robolectric.buildActivity(OlcuEditActivity::class.java).setup().get().also { idle() }
    }

    private fun OlcuEditActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    private fun OlcuEditActivity.menu(id: Int) {
        // Menu items can only be reached after the app bar menu has been opened.
        click(ViewIds.menuButton)
        click(id)
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    private fun answer(text: String) {
        dialog().inputEditText!!.setText(text)
        dialog().getActionButton(DialogAction.POSITIVE).performClick()
        idle()
    }

    private fun touch(view: View, vararg points: Pair<Float, Float>) {
        val t = SystemClock.uptimeMillis()
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.size - 1 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            // The events share one down time and are 10 ms apart, so the view receives them as a
            // single gesture.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, y, 0))
        }
    }

    /** Two fingers: the second one moves from (250,50) to 300 px from the first and then to 450 px at 45 degrees */
    private fun pinchAndTurn(view: View) {
        val t = SystemClock.uptimeMillis()
        val ids = arrayOf(MotionEvent.PointerProperties().apply { id = 0 }, MotionEvent.PointerProperties().apply { id = 1 })
        fun event(i: Int, action: Int, x1: Float, y1: Float, count: Int = 2): MotionEvent {
            val coords = arrayOf(MotionEvent.PointerCoords().apply { x = 50f; y = 50f }, MotionEvent.PointerCoords().apply { x = x1; y = y1 })
            // Pointer 0 stays at (50,50) in every event, and only pointer 1 moves.
            return MotionEvent.obtain(t, t + i * 20, action, count, ids, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        }
        // The first event has a pointer count of 1, so only pointer 0 is down and the second
        // coordinate is ignored.
        view.dispatchTouchEvent(event(0, MotionEvent.ACTION_DOWN, 0f, 0f, 1))
        // POINTER_DOWN with pointer index 1 shifted in marks the second finger, placed 200 px to
        // the right of the first.
        view.dispatchTouchEvent(event(1, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 250f, 50f))
        view.dispatchTouchEvent(event(2, MotionEvent.ACTION_MOVE, 350f, 50f))
        // 318.2×√2 ≈ 450 px at 45°, so measured against the 300 px span of the previous move the
        // scale is 450/300 = 1.5, which the test expects. Measured from the 200 px span at
        // POINTER_DOWN it would be 2.25.
        view.dispatchTouchEvent(event(3, MotionEvent.ACTION_MOVE, 50f + 318.2f, 50f + 318.2f))
    }

    private fun OlcuEditActivity.drawing(): Bitmap {
        val canvas = findViewById<CanvasView>(ViewIds.canvasToDraw)
        // Renders the canvas view into a fresh bitmap of the same size so the drawn pixels can be
        // read.
        return Bitmap.createBitmap(canvas.width, canvas.height, Bitmap.Config.ARGB_8888).also { canvas.draw(Canvas(it)) }
    }

    private fun OlcuEditActivity.layer(id: Int) = findViewById<FrameLayout>(id)

    @Test
    fun penDrawsInColourAndThicknessUndoAndClear() {
        val editor = edit()
        // The image view shows the 200 px wide bitmap placed by edit().
        assertEquals(200, (editor.findViewById<ImageView>(ViewIds.image).drawable as android.graphics.drawable.BitmapDrawable).bitmap.width)
        val canvas = editor.findViewById<CanvasView>(ViewIds.canvasToDraw)
        touch(canvas, 50f to 100f, 150f to 100f, 150f to 100f)
        // A default stroke along y = 100 still covers y = 103, which is three pixels off its
        // centre line.
        assertEquals(orange, editor.drawing().getPixel(100, 103))
        editor.click(ViewIds.toolSetting3)
        touch(canvas, 50f to 200f, 150f to 200f, 150f to 200f)
        // After toolSetting3 the stroke is thinner: the pixel three off the centre stays
        // transparent, while the centre is coloured.
        assertEquals(Color.TRANSPARENT, editor.drawing().getPixel(100, 203))
        assertEquals(orange, editor.drawing().getPixel(100, 200))

        // Undo removes only the latest stroke, and clear then removes whatever is left.
        editor.menu(ViewIds.btnGeriAl)
        assertEquals(Color.TRANSPARENT, editor.drawing().getPixel(100, 200))
        assertEquals(orange, editor.drawing().getPixel(100, 100))
        editor.menu(ViewIds.btnHepsiniTemizle)
        assertEquals(Color.TRANSPARENT, editor.drawing().getPixel(100, 100))
    }

    @Test
    fun coloursFromPickerAndRecentColours() {
        val editor = edit()
        // Opening the picker and pressing its positive button straight away puts the picker's
        // starting colour into currentColor and the recent list.
        editor.click(ViewIds.colorPalette)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val first = OlcuEditActivity.currentColor
        // After the first pick, the first recent slot holds MAGENTA exactly.
        assertEquals(Color.MAGENTA, OlcuEditActivity.firstLastUsedColor)
        editor.click(ViewIds.colorPalette)
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        val sliders = ArrayList<SeekBar>()
        // Walks the picker's view tree depth first and collects every SeekBar.
        fun find(v: View) { if (v is SeekBar) sliders.add(v) else if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i)) }
        find(picker.window!!.decorView)
        assertEquals(1, sliders.size) // lightness only: the alpha slider is turned off
        // A lightness of 0 turns any hue black, as asserted below.
        sliders[0].progress = 0
        idle()
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(Color.BLACK, OlcuEditActivity.currentColor)
        // Each pick shifts the recent colours: the previous current colour moves to the first
        // slot, and the old first slot moves to the second.
        assertEquals(first, OlcuEditActivity.firstLastUsedColor)
        assertEquals(Color.MAGENTA, OlcuEditActivity.secondLastUsedColor)
        // Tapping a recent-colour swatch makes it the current colour, which the next stroke then
        // uses.
        editor.click(ViewIds.secondLastUsedColor)
        assertEquals(Color.MAGENTA, OlcuEditActivity.currentColor)
        touch(editor.findViewById(ViewIds.canvasToDraw), 50f to 100f, 150f to 100f, 150f to 100f)
        assertEquals(Color.MAGENTA, editor.drawing().getPixel(100, 100))
    }

    @Test
    fun textPlacedMovedScaledTurnedAndDrawnOnAccept() {
        val editor = edit()
        editor.click(ViewIds.toolsMenuButton)
        editor.click(ViewIds.toolModeText)
        // Text mode's settings button asks for the text, and the answer places a movable
        // TextGestureView and switches to the placement layout.
        editor.click(ViewIds.toolSettingsMenuButton)
        answer("Duvar")
        val text = editor.layer(ViewIds.textGestureViewsLayout).getChildAt(0) as TextGestureView
        assertEquals(View.VISIBLE, editor.findViewById<View>(ViewIds.placementLayout).visibility)
        assertEquals(View.GONE, editor.findViewById<View>(ViewIds.editorLayout).visibility)
        val x = text.x
        // A one-finger drag of 30 px in x moves the view by exactly 30 px.
        touch(text, 10f to 10f, 40f to 10f, 40f to 10f)
        assertEquals(x + 30f, text.x)
        val width = text.layoutParams.width
        pinchAndTurn(text)
        // The rotation must be 45° within half a degree, and the width must be 1.5× within 2 px.
        assertEquals(45f, text.rotation, 0.5f)
        assertEquals(width * 1.5f, text.layoutParams.width.toFloat(), 2f)

        // Before acceptance the text is only a view, so the canvas row beneath it holds no drawn
        // pixel.
        assertTrue((0 until 320).none { editor.drawing().getPixel(it, (text.y + 20).toInt()) != Color.TRANSPARENT })
        // Accepting draws the text into the canvas in the pen colour and empties the text layer.
        editor.click(ViewIds.acceptPlacementBtn)
        assertEquals(0, editor.layer(ViewIds.textGestureViewsLayout).childCount)
        assertEquals(View.VISIBLE, editor.findViewById<View>(ViewIds.editorLayout).visibility)
        val drawn = editor.drawing()
        assertTrue((0 until drawn.width).any { x -> (0 until drawn.height).any { drawn.getPixel(x, it) == orange } })
        editor.menu(ViewIds.btnGeriAl)
        // A single undo removes the drawn text.
        assertTrue((0 until 320).none { editor.drawing().getPixel(it, 150) != Color.TRANSPARENT })
    }

    @Test
    fun rulerWithChosenEndingAndImageFromGalleryDeletedOrRejected() {
        val editor = edit()
        editor.click(ViewIds.toolsMenuButton)
        editor.click(ViewIds.toolModeRuler)
        // toolSetting2 picks a ruler with plain line ends rather than arrow heads.
        editor.click(ViewIds.toolSetting2)
        editor.click(ViewIds.toolSettingsMenuButton)
        // The answer becomes the ruler's label.
        answer("30")
        val ruler = editor.layer(ViewIds.rulerGestureViewsLayout).getChildAt(0) as RulerGestureView
        assertEquals("30", ruler.findViewById<TextView>(ViewIds.textview).text)
        assertEquals(View.VISIBLE, ruler.findViewById<View>(ViewIds.lineEnd1).visibility)
        assertEquals(View.GONE, ruler.findViewById<View>(ViewIds.lineArrowHead1).visibility)
        // The ruler's own delete button removes it and closes the placement layout.
        ruler.findViewById<View>(ViewIds.btnDelete).performClick()
        assertEquals(0, editor.layer(ViewIds.rulerGestureViewsLayout).childCount)
        assertEquals(View.GONE, editor.findViewById<View>(ViewIds.placementLayout).visibility)

        editor.click(ViewIds.toolsMenuButton)
        editor.click(ViewIds.toolModeImage)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        // Item 1 of the image source list starts a picker for a result, and its request code is
        // reused for every reply below.
        val pick = shadowOf(editor).nextStartedActivityForResult
        // a picked item that cannot be opened or is no picture is reported and not placed
        for (bad in listOf(File(app.cacheDir, "yok.png"), File(app.cacheDir, "not.png").apply { writeText("not") })) {
            shadowOf(editor).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, Intent().setData(Uri.fromFile(bad)))
            assertEquals("Bir hata oluştu!", ShadowToast.getTextOfLatestToast())
            assertEquals(0, editor.layer(ViewIds.imageGestureViewsLayout).childCount)
        }
        val file = File(app.cacheDir, "ek.png")
        // A real 60×40 PNG, compressed at full quality, is a readable picture, so it gets placed.
        file.outputStream().use { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(editor).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        assertTrue(editor.layer(ViewIds.imageGestureViewsLayout).getChildAt(0) is ImageGestureView)
        // Rejecting the placement removes the image from its layer.
        editor.click(ViewIds.rejectPlacementBtn)
        assertEquals(0, editor.layer(ViewIds.imageGestureViewsLayout).childCount)
    }

    @Test
    fun editorCameraAsksForTheCameraPermission() {
        // Storage writing is granted in advance, so the permission request that follows can only
        // concern the camera.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        TestCamera.install()
        val editor = edit()
        editor.click(ViewIds.toolsMenuButton)
        editor.click(ViewIds.toolModeImage)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        // Dexter starts its own activity through the application context, so the intent is taken
        // from the app shadow and not from the editor's.
        val dexter = Robolectric.buildActivity(DexterActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        idle()
        val request = shadowOf(dexter).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        // Drains every intent the editor started for a result, and none of them may be a photo
        // capture after the refusal.
        assertTrue(generateSequence { shadowOf(editor).nextStartedActivityForResult }.none { it.intent.action == MediaStore.ACTION_IMAGE_CAPTURE })

        // with both granted the photo comes into the picture as a movable image
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // toolSetting1 brings back the image source dialog, and item 0 picks the camera again.
        editor.click(ViewIds.toolSetting1)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        TestCamera.passPermissionScreen()
        TestCamera.takePhoto(editor, Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888))
        assertTrue(editor.layer(ViewIds.imageGestureViewsLayout).getChildAt(0) is ImageGestureView)
    }

    @Test
    fun saveAddsToMeasurementsInsideTheirFolderAndToTheGallery() {
        val editor = edit()
        editor.menu(ViewIds.btnKaydet)
        answer("Salon")
        // single() requires exactly one saved measurement.
        val saved = LocalCache.getOlculerim().olculerim.single()
        assertEquals("Salon", saved.name)
        // The file sits in the private app directory "olculerim", which getDir creates; mode 0 is
        // MODE_PRIVATE.
        assertEquals(app.getDir("olculerim", 0), File(saved.filePath).parentFile)
        assertTrue(File(saved.filePath).length() > 0)
        val list = Robolectric.buildActivity(OlculerimActivity::class.java).setup().get()
        // A fresh list screen shows the saved item from LocalCache.
        assertEquals(1, list.findViewById<RecyclerView>(ViewIds.olculerimRecyclerView).adapter!!.itemCount)

        editor.menu(ViewIds.btnFilmRulosunaKaydet)
        answer("cizim")
        // The gallery copy is written as a JPEG named after the answer, in a folder under DCIM.
        val gallery = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "TaldedexOlculerim/cizim.jpg")
        assertTrue(gallery.length() > 0)
        // The latest broadcast sent carries the copy's file Uri.
        assertEquals(Uri.fromFile(gallery), shadowOf(app).broadcastIntents.last().data)
    }

    @Test
    fun galleryCopyOrShareThatCannotBeKeptIsReported() {
        // a file stands where the gallery folder would go, and the media store's storage is full
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "TaldedexOlculerim").writeText("")
        // registerStats with 100 blocks and no free or available blocks makes the Pictures storage
        // report itself as full.
        ShadowStatFs.registerStats(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), 100, 0, 0)
        val editor = edit()
        editor.menu(ViewIds.btnFilmRulosunaKaydet)
        answer("cizim")
        assertEquals("Bir hata oluştu!", ShadowToast.getTextOfLatestToast())
        // The toasts are reset so the next assertion can only pass on a toast raised by sharing.
        ShadowToast.reset()
        editor.menu(ViewIds.btnPaylas)
        assertEquals("Bir hata oluştu!", ShadowToast.getTextOfLatestToast())
        // Sharing failed, so no share activity was started.
        assertNull(shadowOf(editor).nextStartedActivity)
    }

    @Test
    fun leavingWithoutSavingAsksFirst() {
        val editor = edit()
        editor.click(ViewIds.menuButton)
        // The first back press only closes the open app bar menu.
        editor.onBackPressed()
        assertEquals(View.GONE, editor.findViewById<View>(ViewIds.appBarMenu).visibility)
        editor.onBackPressed()
        assertEquals("Düzenlemeyi kaydetmeden kapatmak istediğinizden emin misiniz?", dialog().contentView!!.text.toString())
        // Declining keeps the editor open.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick()
        assertFalse(editor.isFinishing)
        editor.menu(ViewIds.btnKaydetmedenKapat)
        // The menu's close-without-saving item asks in the same way, and confirming finishes the
        // activity.
        dialog().getActionButton(DialogAction.POSITIVE).performClick()
        assertTrue(editor.isFinishing)
    }
}
