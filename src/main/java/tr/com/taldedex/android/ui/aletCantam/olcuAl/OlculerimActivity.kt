/*
 * Reloads the measurement list from LocalCache on every onResume, so the grid picks up changes
 * saved while another screen was open. A new image comes either from the camera, once Dexter
 * reports both the storage and camera permissions granted and the photo has been written to a
 * FileProvider URI, or from a gallery pick. Both sources meet in onActivityResult, which decodes
 * the bitmap and opens the editor. A long press offers sharing, where the image is reinserted into
 * MediaStore and sent with ACTION_SEND, or deletion, where the list is saved back and the file
 * removed.
 */
package tr.com.taldedex.android.ui.aletCantam.olcuAl

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

import kotlinx.android.synthetic.main.activity_olculerim.*

import tr.com.taldedex.android.R
import tr.com.taldedex.android.common.DebugFlags
import tr.com.taldedex.android.core.localcache.LocalCache
import tr.com.taldedex.android.common.callback.ItemActionListener
import tr.com.taldedex.android.mvp.BaseActivity
import tr.com.taldedex.android.ui.aletCantam.olcuAl.model.Olcu
import tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit.OlcuEditActivity
import tr.com.taldedex.android.utils.FileUtils

/**
 * Lists the user's saved measurement images in a two-column grid, adds new ones from the camera or
 * the gallery, and hands the chosen image to OlcuEditActivity through its static imageBitmap before
 * starting it.
 */
class OlculerimActivity : BaseActivity(), ItemActionListener {

    /**
     * Set in onCreate. onActivityResult reads this instance's lastImagePath as the camera output's
     * location, so the instance that created the file must be the one still held when the result
     * arrives.
     */
    lateinit var fileUtils: FileUtils
    /**
     * Both request codes tell the two results apart in onActivityResult, and a result with any
     * other code is ignored.
     */
    val cameraRequestCode = 1001
    private val galleryRequestCode = 2001
    /**
     * The adapter holds this same list object, so it is cleared and refilled or edited in place
     * and never reassigned.
     */
    private val measurements = ArrayList<Olcu>()

    override fun getLayoutId(): Int {
        return R.layout.activity_olculerim
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar_title.text = "Ölçülerim"
        backButton.setOnClickListener { finish() }
        fileUtils = FileUtils(this)
        addButton.setOnClickListener {

            // The item order matters: index 0 is the camera and index 1 is the gallery, matching
            // the branches in the click handler below.
            val items = arrayOf<CharSequence>("Kameradan", "Dosyalarımdan")
            val dialogBuilder = AlertDialog.Builder(this@OlculerimActivity)
            dialogBuilder.setTitle("Resim Nasıl Eklensin?")
            dialogBuilder.setItems(items, DialogInterface.OnClickListener { dialog, item ->
                if (item == 0) {
                    Dexter.withActivity(this@OlculerimActivity)
                        .withPermissions(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                        ).withListener(object : MultiplePermissionsListener {
                            override fun onPermissionsChecked(multiplePermissions: MultiplePermissionsReport?) {
                                // The camera starts only when every requested permission is
                                // granted; otherwise the tap does nothing and shows no message.
                                if (multiplePermissions!!.areAllPermissionsGranted()) {
                                    val pictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                    // A null result means no app can handle image capture, and the
                                    // tap then ends silently.
                                    if (pictureIntent.resolveActivity(packageManager) != null) {
                                        //create a file to write bitmap data
                                        var photoFile: File? = null
                                        try {
                                            photoFile = fileUtils.createImageFile()
                                        } catch (ex: IOException) {
                                            ex.printStackTrace()
                                        }
                                        //Only continue if the file was successfully created
                                        if (photoFile != null) {
                                            if (DebugFlags.isDebug()) {
                                                Log.e("path", photoFile.absolutePath)
                                            }
                                            // These flags let the camera app read and write the
                                            // content URI it receives, which it needs in order to
                                            // store the photo there.
                                            pictureIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                            // The authority, the package name plus ".provider",
                                            // has to match the FileProvider authority configured
                                            // for the app, or getUriForFile throws.
                                            val photoURI = FileProvider.getUriForFile(
                                                this@OlculerimActivity,
                                                applicationContext.packageName + ".provider",
                                                photoFile
                                            )
                                            pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                                            // With EXTRA_OUTPUT set, the camera writes the
                                            // full-size image to photoURI. That is why the camera
                                            // branch of onActivityResult reads the file and not
                                            // the returned intent.
                                            startActivityForResult(pictureIntent, cameraRequestCode)
                                        }
                                    }
                                }
                            }

                            // The request goes on to the system dialog, so a later request is not blocked.
                            override fun onPermissionRationaleShouldBeShown(
                                permissions: MutableList<PermissionRequest>?,
                                token: PermissionToken?
                            ) {
                                token?.continuePermissionRequest()
                            }
                        }).check()
                } else if (item == 1) {
                    // ACTION_PICK on the external images collection lets the user choose one
                    // image, and its content URI comes back in the result intent's data.
                    val pictureIntent = Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    )
                    startActivityForResult(
                        pictureIntent,
                        galleryRequestCode
                    )
                }
            })
            dialogBuilder.show()

        }
        olculerimRecyclerView.layoutManager = GridLayoutManager(this, 2)
        olculerimRecyclerView.adapter = OlcuAdapter(this, measurements, this)
    }

    /**
     * The JPEG bytes written to the stream are never used; MediaStore.insertImage re-encodes the
     * bitmap itself and returns the new content URI as a string, or null when the store cannot
     * keep it.
     */
    private fun saveBitmap(context: Context, image: Bitmap, name: String): Uri? {
        val bytes = ByteArrayOutputStream()
        image.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val path = MediaStore.Images.Media.insertImage(context.contentResolver, image, name, null) ?: return null
        return Uri.parse(path)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == cameraRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    val bitmap = MediaStore.Images.Media.getBitmap(
                        contentResolver,
                        Uri.parse(fileUtils.lastImagePath)
                    )
                    // The editor is started with an intent that has no extras, so the image
                    // reaches it only through this static field, which must be set before
                    // startEditActivity.
                    OlcuEditActivity.imageBitmap = bitmap
                    startEditActivity()
                } catch (e: IOException) {
                    e.printStackTrace()
                    showToast("Bir hata oluştu!")
                }
            }
        } else if (requestCode == galleryRequestCode && resultCode == Activity.RESULT_OK) {
            try {
                // Throws if the gallery returns no intent; a picked item that cannot be opened is
                // reported.
                val selectedImage: Uri? = data!!.data
                val bitmap = MediaStore.Images.Media.getBitmap(
                    contentResolver,
                    selectedImage
                )
                OlcuEditActivity.imageBitmap = bitmap
                startEditActivity()
            } catch (e: OutOfMemoryError) {
                Toast.makeText(this, "Resmin boyutu çok büyük!", Toast.LENGTH_SHORT).show()
            } catch (e: IOException) {
                showToast("Bir hata oluştu!")
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // onResume also runs right after onCreate, so this call makes the first load and then
        // reloads on each return from the editor.
        refreshList()
    }

    private fun startEditActivity() {
        val intent = Intent(this, OlcuEditActivity::class.java)
        startActivity(intent)
    }

    private fun refreshList() {
        // Clearing and refilling keeps the list object the adapter holds, so notifyDataSetChanged
        // shows the new content.
        measurements.clear()
        measurements.addAll(LocalCache.getOlculerim().olculerim)
        olculerimRecyclerView.adapter?.notifyDataSetChanged()
    }

    override fun onClick(position: Int) {
        val path = "file:${measurements[position].filePath}"
        // The tapped image is decoded at full size from its stored path and handed to the editor
        // through the same static field used for new images.
        val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, Uri.parse(path))
        OlcuEditActivity.imageBitmap = bitmap
        startEditActivity()
    }

    override fun onItemLongClick(position: Int) {
        MaterialDialog.Builder(this)
            .title("Bir işlem seçiniz...")
            .items(listOf("Paylaş", "Sil"))
            .itemsCallback { _, _, index, _ ->
                when (index) {
                    0 -> {
                        val path = "file:${measurements[position].filePath}"
                        val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, Uri.parse(path))
                        val sendIntent = Intent(Intent.ACTION_SEND)
                        sendIntent.type = "image/png"
                        val width = bitmap!!.width
                        val height = bitmap.height
                        // Landscape images are turned 90 degrees here as well, so the shared image
                        // matches the grid thumbnail.
                        if (width > height) {
                            val matrix = Matrix()
                            matrix.postRotate(90f)
                            val scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true)
                            val rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.width, scaledBitmap.height, matrix, true) //rotating bitmap
                            // Every share inserts a new copy into MediaStore under the item's
                            // name. When insertImage returns null, the callback ends with a toast
                            // and the chooser is not shown.
                            sendIntent.putExtra(Intent.EXTRA_STREAM, saveBitmap(this, rotatedBitmap, measurements[position].name) ?: return@itemsCallback showToast("Bir hata oluştu!"))
                        } else {
                            sendIntent.putExtra(
                                Intent.EXTRA_STREAM,
                                saveBitmap(this, bitmap, measurements[position].name) ?: return@itemsCallback showToast("Bir hata oluştu!")
                            )
                        }
                        startActivity(Intent.createChooser(sendIntent, "Paylaş"))
                    }
                    1 -> {
                        // The entry is removed and the list saved to LocalCache before the file is
                        // deleted, so the saved list no longer points at that file. The position
                        // indexes measurements directly because the adapter shows this same list.
                        val removed = measurements.removeAt(position)
                        LocalCache.saveOlculerim(measurements)
                        olculerimRecyclerView.adapter?.notifyDataSetChanged()
                        val file = File(removed.filePath)
                        // The exists check skips a file that is already gone, and the result of
                        // delete is not checked.
                        if (file.exists()) file.delete()
                    }
                }
            }
            .build()
            .show()
    }

}
