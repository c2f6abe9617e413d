/*
 * Stand-in for the device's camera app, which Robolectric does not have: it answers
 * ACTION_IMAGE_CAPTURE and writes the photo the test takes where the app asks for it.
 */
package tr.com.taldedex.android.stub.host

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.karumi.dexter.Dexter
import com.karumi.dexter.DexterActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The device's camera app: it answers ACTION_IMAGE_CAPTURE and writes the photo where the app asks */
object TestCamera {
    private val app get() = RuntimeEnvironment.getApplication()

    fun install() {
        // a permission request an earlier test left open would hold this one back
        Dexter::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
        // FileProvider keeps its folders across tests, while each test has its own external folder
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** Dexter's permission screen starts, finds the permissions granted and hands back */
    fun passPermissionScreen() {
        Robolectric.buildActivity(DexterActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun takePhoto(activity: Activity, photo: Bitmap) {
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Writes the file directly under the external files folder, not through the content
        // address as a camera app would.
        File(app.getExternalFilesDir(null), output.path!!.removePrefix("/external_files/")).outputStream()
            .use { photo.compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null)
    }
}
