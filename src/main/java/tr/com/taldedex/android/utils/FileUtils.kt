package tr.com.taldedex.android.utils

import android.app.Activity
import android.os.Environment
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Kameranın çektiği fotoğrafı yazacağı dosyayı açar ve adresini saklar */
class FileUtils(private val activity: Activity) {

    /** Son createImageFile ile açılan dosyanın "file:" adresi; kamera sonucu buradan okunur */
    var lastImagePath: String = ""
        /**
         * Overwritten by each createImageFile call; empty until the first one.
         */
        private set

    /** Uygulamanın Pictures klasöründe boş bir jpg açar (FileProvider bu klasörü paylaşır) */
    @Throws(IOException::class)
    fun createImageFile(): File {
        // createTempFile adds a unique part after the prefix, so two files in the same second do
        // not collide.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val image = File.createTempFile("JPEG_${timeStamp}_", ".jpg", activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES))
        // The "file:" prefix makes it a URI string, not a plain path.
        lastImagePath = "file:" + image.absolutePath
        return image
    }
}
