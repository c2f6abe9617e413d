/*
 * Drives the measurements screen under Robolectric with native graphics, so bitmaps hold real
 * pixels that can be compressed, decoded and read back. Each test builds the screen with open,
 * reaches the add dialog through add, and feeds it camera, gallery or saved-file input.
 * openedInEditor then checks that the editor activity was started and that the bitmap it holds in
 * its static imageBitmap has the size that was fed in. idle runs queued main-looper work after
 * each click, so dialogs, loads and results settle before the next assertion. The saved-file test
 * seeds LocalCache before open, because the screen reads its list during setup.
 */
package tr.com.taldedex.android.ui.aletCantam

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.core.localcache.LocalCache
import tr.com.taldedex.android.stub.host.TestCamera
import tr.com.taldedex.android.ui.aletCantam.olcuAl.OlculerimActivity
import tr.com.taldedex.android.ui.aletCantam.olcuAl.model.Olcu
import tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit.OlcuEditActivity
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OlculerimTest {
    /**
     * The one application object is used for permission grants, cache and private dirs, and
     * started-intent lookups in every test.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Advances the main looper by 100 ms so that posted work and short delays run. Each click that
     * posts work is followed by a call to this.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * setup() runs create, start and resume, so the screen's views and list exist when this
     * returns.
     */
    private fun open() = Robolectric.buildActivity(OlculerimActivity::class.java).setup().get()

    /** Chooses "Kameradan" (0) or "Dosyalarımdan" (1) in the add dialog */
    private fun OlculerimActivity.add(item: Int) {
        // The click shows an AlertDialog, and getLatestDialog is that dialog, so the item click
        // lands on the dialog just opened.
        findViewById<ImageView>(ViewIds.addButton).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, item, item.toLong())
        idle()
    }

    /** A picture with its top-left quarter red, the rest blue */
    private fun picture(width: Int, height: Int): Bitmap {
        // ARGB_8888 keeps exact colours, so getPixel later returns pure RED or BLUE. For a 30x40
        // picture the red block covers x 0..14 and y 0..19.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.BLUE)
        for (x in 0 until width / 2) for (y in 0 until height / 2) bitmap.setPixel(x, y, Color.RED)
        return bitmap
    }

    private fun OlculerimActivity.openedInEditor(width: Int, height: Int) {
        // nextStartedActivity removes the intent it returns, so this check works only once for
        // each start.
        assertEquals(OlcuEditActivity::class.java.name, shadowOf(this).nextStartedActivity.component!!.className)
        // Width and height are compared as a pair so a failure reports both. imageBitmap is static
        // on the editor class and holds whatever the latest handoff left there.
        assertEquals(width to height, OlcuEditActivity.imageBitmap!!.width to OlcuEditActivity.imageBitmap!!.height)
    }

    @Test
    fun cameraPhotoOpensInEditor() {
        // Both permissions are granted before the screen opens, so the permission step does not
        // stop at a request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        TestCamera.install()
        val screen = open()
        screen.add(0)
        TestCamera.passPermissionScreen()
        TestCamera.takePhoto(screen, picture(30, 40))
        screen.openedInEditor(30, 40)
    }

    @Test
    fun cameraAskedForAgainAfterARefusal() {
        TestCamera.install()
        // With the rationale flag set to true, the camera request goes down the path that asks
        // again after an earlier refusal.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        val screen = open()
        screen.add(0)
        // The permission helper is started through an intent, and building its activity from that
        // intent with setup makes it issue its request.
        val dexter = Robolectric.buildActivity(DexterActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        idle()
        val request = shadowOf(dexter).lastRequestedPermission
        // The grants are recorded before the result is delivered, so a later permission check
        // agrees with the callback.
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // An IntArray of zeros reports PERMISSION_GRANTED for each requested permission.
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        idle()
        TestCamera.takePhoto(screen, picture(30, 40))
        screen.openedInEditor(30, 40)
    }

    @Test
    fun galleryPictureOpensInEditor() {
        val screen = open()
        screen.add(1)
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // a picked item that cannot be opened is reported and does not open the editor
        shadowOf(screen).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(app.cacheDir, "yok.png"))))
        // yok.png is never written, so opening the picked item fails and the error toast is
        // expected.
        assertEquals("Bir hata oluştu!", ShadowToast.getTextOfLatestToast())
        // peekNextStartedActivity leaves the queue unchanged. The next entry is still a pick, not
        // the editor.
        assertEquals(Intent.ACTION_PICK, shadowOf(screen).peekNextStartedActivity().action)
        val file = File(app.cacheDir, "galeri.png")
        // PNG is lossless whatever the quality value, so the decoded picture keeps its 50x20 size.
        file.outputStream().use { picture(50, 20).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // receiveResult matches the result to the started pick intent, so it reaches the screen
        // with the request code the screen chose.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        screen.openedInEditor(50, 20)
    }

    @Test
    fun savedMeasurementsListedKeptSharedAndDeleted() {
        // A portrait 20x40 picture and a landscape 40x20 picture go into the app's private
        // olculerim dir. The .jpg names hold PNG data.
        val files = listOf("dikey" to picture(20, 40), "yatay" to picture(40, 20)).map { (name, bitmap) ->
            val file = File(app.getDir("olculerim", 0), "$name.jpg")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            Olcu(name, file.path)
        }
        // The list is saved before open because the screen reads it when it is set up.
        LocalCache.saveOlculerim(ArrayList(files))
        val screen = open()
        idle()
        val grid = screen.findViewById<RecyclerView>(ViewIds.olculerimRecyclerView)
        // Two columns fit both items on screen, so the child indexes follow the saved order.
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        assertEquals(listOf("dikey", "yatay"), (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(ViewIds.olcuIsim).text })
        // the landscape thumbnail is turned clockwise as in the editor: its red quarter goes to the top right
        val thumb = (grid.getChildAt(1).findViewById<ImageView>(ViewIds.olcuResim).drawable as BitmapDrawable).bitmap
        // Turning 40x20 a quarter turn gives 20x40.
        assertEquals(20 to 40, thumb.width to thumb.height)
        // A clockwise turn maps (x, y) to (19 - y, x). The red block at x 0..19, y 0..9 becomes x
        // 10..19, y 0..19, so (15, 5) is red.
        assertEquals(Color.RED, thumb.getPixel(15, 5))

        // A long press opens a MaterialDialog. This test uses position 0 of its list to share and
        // position 1 to delete.
        grid.getChildAt(1).performLongClick()
        idle()
        (ShadowDialog.getLatestDialog() as MaterialDialog).recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val chooser = shadowOf(screen).nextStartedActivity
        // The share intent is wrapped in a chooser and read back from its EXTRA_INTENT.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // The stream is row 1 of the external images table, so the picture was put into the media
        // store before it was shared.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/1", share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
        // a media store that cannot keep the picture (its storage full) is reported
        ShadowStatFs.registerStats(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), 100, 0, 0)
        grid.getChildAt(1).performLongClick()
        idle()
        (ShadowDialog.getLatestDialog() as MaterialDialog).recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("Bir hata oluştu!", ShadowToast.getTextOfLatestToast())
        // A null here shows that the failed attempt started no chooser.
        assertNull(shadowOf(screen).nextStartedActivity)

        grid.getChildAt(0).performLongClick()
        idle()
        (ShadowDialog.getLatestDialog() as MaterialDialog).recyclerView.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        assertFalse(File(files[0].filePath).exists())
        assertEquals(listOf("yatay"), LocalCache.getOlculerim().olculerim.map { it.name })
        // A second open reads the cache again, so a count of 1 shows that the deletion was stored.
        assertEquals(1, open().findViewById<RecyclerView>(ViewIds.olculerimRecyclerView).adapter!!.itemCount)
    }
}
