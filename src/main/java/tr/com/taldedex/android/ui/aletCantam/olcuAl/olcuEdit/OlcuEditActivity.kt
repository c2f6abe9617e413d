/*
 * Runs a photo markup screen. A bitmap handed over through the companion field imageBitmap becomes
 * the background, and a CanvasView on top takes freehand drawing. Text, ruler and image overlays
 * are added as gesture views in three separate FrameLayouts. Each new overlay puts the screen into
 * placement mode: accepting renders that overlay layout into a bitmap, draws it onto the canvas
 * and empties the layout, while rejecting or deleting just empties it. Tool mode, pen width, ruler
 * ending and colour history live in the companion object, are reset by loadEditorImage and drive
 * applyTool, activateGestureViews and updateToolSettings. Saving or sharing renders the root view
 * through captureViewBitmap and writes it to a private folder recorded in LocalCache, to the
 * public DCIM folder, or to the media store for sharing.
 */
package tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.InputType
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.flask.colorpicker.ColorPickerView
import com.flask.colorpicker.builder.ColorPickerClickListener
import com.flask.colorpicker.builder.ColorPickerDialogBuilder
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap

import tr.com.taldedex.android.App
import tr.com.taldedex.android.R
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.common.DebugFlags
import tr.com.taldedex.android.core.localcache.LocalCache
import tr.com.taldedex.android.mvp.BaseActivity
import tr.com.taldedex.android.ui.aletCantam.olcuAl.model.Olcu
import tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit.gesture.listeners.DeleteListener
import tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit.gesture.listeners.TouchListener
import tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit.gestureViews.views.CanvasView
import tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit.gestureViews.views.ImageGestureView
import tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit.gestureViews.views.RulerGestureView
import tr.com.taldedex.android.ui.aletCantam.olcuAl.olcuEdit.gestureViews.views.TextGestureView
import tr.com.taldedex.android.utils.FileUtils

/**
 * Implements TouchListener so that the CanvasView and every gesture view created here can report
 * touch down and touch up back to this activity, which hides the bars while a finger is on the
 * screen and shows them again afterwards.
 */
class OlcuEditActivity : BaseActivity(), TouchListener {

    //Companion Değişkenler
    companion object {
        /**
         * Input slot for the editor. The caller must set it before starting the activity.
         * loadEditorImage reads it, rotates it if it is landscape, hands it to the background
         * ImageView and then sets it back to null. A later launch that does not set it again
         * therefore ends in the error toast and finish().
         */
        var imageBitmap: Bitmap? = null
        /**
         * Selected tool. applyTool writes it, and activateGestureViews and updateToolSettings
         * branch on it, so it must be set before either of them runs. Because it lives in the
         * companion object, its value outlives the activity, which is why loadEditorImage puts it
         * back to PEN.
         */
        var currentToolMode: ToolType = ToolType.PEN
        /**
         * Pen width chosen through the tool setting buttons. updateToolSettings maps index 0 to
         * THICK, 1 to MEDIUM and 2 to THIN. Any other index leaves it unchanged.
         */
        var currentPenLineThickness: LineWidth = LineWidth.THICK
        /**
         * Ruler end style chosen through the tool setting buttons. updateToolSettings maps index 0
         * to ARROW, 1 to ENDING and 2 to PLAIN. Any other index leaves it unchanged.
         */
        var currentRulerLineEnding: LineEnding = LineEnding.ARROW
        /**
         * True means the appBarMenu drop-down is hidden. The menu button, undo, clear-all,
         * onBackPressed, onTouchDown and captureViewBitmap all write it alongside the menu's
         * visibility. onBackPressed and onTouchDown read it to decide whether a back press or
         * touch only closes the menu.
         */
        var appBarHidden = true
        /**
         * Emptied by the clear-all button and replaced by a fresh list in loadEditorImage; since
         * it is a companion field it is shared by every instance of this activity in the process.
         */
        var editEvents: ArrayList<EditEvent> = arrayListOf()
        /**
         * Colour given to new text, ruler and image overlays and used to tint the palette and
         * settings buttons. It is read from App.instance when the companion object is first
         * initialised, so App.instance must already exist by the time this class's companion is
         * first touched.
         */
        var currentColor = ContextCompat.getColor(App.instance, R.color.taldedexOrange)
        /**
         * Most recent colour in the two-slot history. The palette callback shifts the old current
         * colour into it, and tapping its button makes it current again without changing the
         * history.
         */
        var firstLastUsedColor = Color.MAGENTA
        /**
         * Older colour in the two-slot history. It receives the previous value of
         * firstLastUsedColor when a new colour is confirmed in the palette.
         */
        var secondLastUsedColor = Color.RED
    }

    //Sınıf içi değişkenler
    private lateinit var closeToolsMenuAnim: Animation
    /**
     * The four menu animations are lateinit and are loaded in initAnimations. hideToolsMenu,
     * showToolsMenu and the settings-menu helpers start them, so initAnimations has to run before
     * applyTool or any menu toggle. Otherwise the access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var openToolsMenuAnim: Animation
    private lateinit var closeToolSettingsMenuAnim: Animation
    private lateinit var openToolSettingsMenuAnim: Animation
    /**
     * Stays false until the first colour is confirmed in the palette dialog. While it is false,
     * that first confirmation replaces currentColor without pushing the old value into the history
     * slots.
     */
    private var colorSelected = false
    /**
     * Created at the start of onCreate. The camera path uses it to create the capture file, and
     * onActivityResult reads lastImagePath from it. Both happen after onCreate, so the order
     * holds.
     */
    lateinit var fileUtils: FileUtils
    /**
     * Lazily allocated by findCachedViewById on first use. It maps a view id to the looked-up
     * view, which may be null.
     */
    private var viewCache: HashMap<Int, View?>? = null

    //Activity Çıktı Kodları
    val cameraRequestCode = 1001
    private val galleryRequestCode = 2001

    override fun getLayoutId(): Int {
        return R.layout.activity_olcu_edit
    }

    /**
     * Memoises view lookups by id. The first call for an id runs findViewById and stores the
     * result, and later calls return the stored view. If the lookup found nothing, null is stored,
     * and because the check is on null the next call looks the id up again instead of returning a
     * cached miss.
     */
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var mView: View? = viewCache!![id]
        if (mView == null) {
            mView = findViewById(id)
            viewCache!![id] = mView
        }
        return mView
    }

    /**
     * Both request codes follow the same path: decode the bitmap, turn landscape images upright,
     * wrap the result in an ImageGestureView and enter placement mode. Results other than
     * RESULT_OK, such as a cancelled capture or pick, are ignored.
     */
    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == cameraRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                run {
                    var bitmap: Bitmap
                    try {
                        // The camera writes to the file made by fileUtils.createImageFile before
                        // the capture intent starts. lastImagePath is expected to point at that
                        // file.
                        bitmap = MediaStore.Images.Media.getBitmap(contentResolver, Uri.parse(fileUtils.lastImagePath))
                        // Landscape check. For a 4000x3000 capture, width > height holds, and the
                        // 90 degree rotation below yields a 3000x4000 bitmap. Portrait and square
                        // images pass through unchanged.
                        val width = bitmap.width
                        val height = bitmap.height
                        if (width > height) {
                            val matrix = Matrix()
                            matrix.postRotate(90f)
                            // createScaledBitmap with the bitmap's own width and height keeps its
                            // size. The following createBitmap applies the rotation matrix over
                            // the full area, so the result has width and height swapped.
                            val newScreenShotBmp = Bitmap.createScaledBitmap(bitmap, width, height, true)
                            bitmap = Bitmap.createBitmap(newScreenShotBmp, 0, 0, newScreenShotBmp.width, newScreenShotBmp.height, matrix, true)
                        }

                        // Deleting the overlay through its own control ends placement mode the
                        // same way as the reject button: the image layout is emptied and the
                        // editor controls come back.
                        val onDeleteListener: DeleteListener = object : DeleteListener {
                            override fun onDelete(view: View) {
                                findViewById<FrameLayout>(ViewIds.imageGestureViewsLayout).removeAllViews()
                                findViewById<FrameLayout>(ViewIds.placementLayout).visibility = View.GONE
                                findViewById<FrameLayout>(ViewIds.editorLayout).visibility = View.VISIBLE
                                findViewById<ImageView>(ViewIds.menuButton).visibility = View.VISIBLE
                            }
                        }

                        // The run block above takes no receiver, so this still refers to the
                        // activity. It is passed both as the Context and as the TouchListener of
                        // the new overlay.
                        val imageGestureView = ImageGestureView(this, bitmap, currentColor, onDeleteListener, this)
                        findViewById<FrameLayout>(ViewIds.imageGestureViewsLayout).addView(imageGestureView)
                        // The overlay starts at one third of the text overlay layout's width and
                        // height. For a 1080x1920 layout that is x = 360 and y = 640. If that
                        // layout has not been measured yet, both values are 0 and the overlay
                        // starts at the top-left corner.
                        val startY = findViewById<FrameLayout>(ViewIds.textGestureViewsLayout).height / 3
                        val startX = findViewById<FrameLayout>(ViewIds.textGestureViewsLayout).width / 3
                        // x and y set absolute positions inside the parent. A duration of 0 moves
                        // the view without a visible glide.
                        imageGestureView.animate().x(startX.toFloat()).y(startY.toFloat()).setDuration(0).start()
                        // Placement mode: the editor controls and menu button are hidden and the
                        // accept/reject bar is shown. While placementLayout is visible,
                        // onTouchDown and onTouchUp return early, so touches on the overlay do not
                        // toggle the bars.
                        findViewById<FrameLayout>(ViewIds.editorLayout).visibility = View.GONE
                        findViewById<ImageView>(ViewIds.menuButton).visibility = View.GONE
                        findViewById<FrameLayout>(ViewIds.placementLayout).visibility = View.VISIBLE
                        // Accept and reject listeners are replaced each time an overlay is placed,
                        // so they act on the newest one. The indicator is hidden first so its
                        // frame does not end up in the captured bitmap. The whole image layout is
                        // then rendered, stamped onto the canvas and cleared.
                        findViewById<FrameLayout>(ViewIds.acceptPlacementBtn).setOnClickListener {
                            imageGestureView.hideIndicator()
                            val captureBitmap = captureViewBitmap(findViewById<FrameLayout>(ViewIds.imageGestureViewsLayout))
                            findViewById<CanvasView>(ViewIds.canvasToDraw).drawBitmap(captureBitmap)
                            findViewById<FrameLayout>(ViewIds.imageGestureViewsLayout).removeAllViews()
                            findViewById<FrameLayout>(ViewIds.placementLayout).visibility = View.GONE
                            findViewById<FrameLayout>(ViewIds.editorLayout).visibility = View.VISIBLE
                            findViewById<ImageView>(ViewIds.menuButton).visibility = View.VISIBLE
                        }
                        // Reject discards the overlay without drawing anything onto the canvas and
                        // restores the normal editor controls.
                        findViewById<FrameLayout>(ViewIds.rejectPlacementBtn).setOnClickListener {
                            findViewById<FrameLayout>(ViewIds.imageGestureViewsLayout).removeAllViews()
                            findViewById<FrameLayout>(ViewIds.placementLayout).visibility = View.GONE
                            findViewById<FrameLayout>(ViewIds.editorLayout).visibility = View.VISIBLE
                            findViewById<ImageView>(ViewIds.menuButton).visibility = View.VISIBLE
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                        showToast("Bir hata oluştu!")
                    }
                }
            }
        } else if (requestCode == galleryRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // A RESULT_OK gallery result is expected to carry the picked image URI in data. A
                // picked item that cannot be opened or decoded is reported and not placed.
                val selectedImageUri = data!!.data
                // The try expression yields null when decoding throws IOException. The elvis
                // operator then shows the error toast and returns from onActivityResult, so no
                // overlay is created for that result.
                var bitmap = try { MediaStore.Images.Media.getBitmap(contentResolver, selectedImageUri) } catch (e: IOException) { null }
                        ?: return showToast("Bir hata oluştu!")
                // Same upright rule as the camera branch: a landscape bitmap is rotated 90 degrees
                // so its width and height swap, and portrait or square bitmaps are kept.
                val width = bitmap.width
                val height = bitmap.height
                if (width > height) {
                    val matrix = Matrix()
                    matrix.postRotate(90f)
                    val newScreenShotBmp = Bitmap.createScaledBitmap(bitmap, width, height, true)
                    bitmap = Bitmap.createBitmap(newScreenShotBmp, 0, 0, newScreenShotBmp.width, newScreenShotBmp.height, matrix, true)
                }
                val onDeleteListener: DeleteListener = object : DeleteListener {
                    override fun onDelete(view: View) {
                        findViewById<FrameLayout>(ViewIds.imageGestureViewsLayout).removeAllViews()
                        findViewById<FrameLayout>(ViewIds.placementLayout).visibility = View.GONE
                        findViewById<FrameLayout>(ViewIds.editorLayout).visibility = View.VISIBLE
                        findViewById<ImageView>(ViewIds.menuButton).visibility = View.VISIBLE
                    }
                }
                // Here this is the activity directly. It serves as Context and as TouchListener
                // for the picked image overlay.
                val imageGestureView = ImageGestureView(this, bitmap, currentColor, onDeleteListener, this)
                findViewById<FrameLayout>(ViewIds.imageGestureViewsLayout).addView(imageGestureView)
                val startY = findViewById<FrameLayout>(ViewIds.textGestureViewsLayout).height / 3
                val startX = findViewById<FrameLayout>(ViewIds.textGestureViewsLayout).width / 3
                imageGestureView.animate().x(startX.toFloat()).y(startY.toFloat()).setDuration(0).start()
                findViewById<FrameLayout>(ViewIds.editorLayout).visibility = View.GONE
                findViewById<ImageView>(ViewIds.menuButton).visibility = View.GONE
                findViewById<FrameLayout>(ViewIds.placementLayout).visibility = View.VISIBLE
                findViewById<FrameLayout>(ViewIds.acceptPlacementBtn).setOnClickListener {
                    imageGestureView.hideIndicator()
                    val captureBitmap = captureViewBitmap(findViewById<FrameLayout>(ViewIds.imageGestureViewsLayout))
                    findViewById<CanvasView>(ViewIds.canvasToDraw).drawBitmap(captureBitmap)
                    findViewById<FrameLayout>(ViewIds.imageGestureViewsLayout).removeAllViews()
                    findViewById<FrameLayout>(ViewIds.placementLayout).visibility = View.GONE
                    findViewById<FrameLayout>(ViewIds.editorLayout).visibility = View.VISIBLE
                    findViewById<ImageView>(ViewIds.menuButton).visibility = View.VISIBLE
                }
                findViewById<FrameLayout>(ViewIds.rejectPlacementBtn).setOnClickListener {
                    findViewById<FrameLayout>(ViewIds.imageGestureViewsLayout).removeAllViews()
                    findViewById<FrameLayout>(ViewIds.placementLayout).visibility = View.GONE
                    findViewById<FrameLayout>(ViewIds.editorLayout).visibility = View.VISIBLE
                    findViewById<ImageView>(ViewIds.menuButton).visibility = View.VISIBLE
                }
            }
        }

    }

    /**
     * Setup order matters. loadEditorImage resets the companion defaults that applyTool and
     * applyColorTints later read, and initAnimations must precede applyTool because applyTool
     * starts those animations. finish() inside loadEditorImage does not stop the rest of onCreate,
     * so the remaining steps still run on a finishing activity. A large bitmap can raise
     * OutOfMemoryError anywhere in these steps, which ends the screen with a toast.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Created before the try block so it exists even if an OutOfMemoryError ends the rest of
        // setup.
        fileUtils = FileUtils(this)
        try {
            loadEditorImage()
            initAnimations()
            setupClickListeners()
            applyTool(currentToolMode)
            applyColorTints()
        } catch (e: OutOfMemoryError) {
            showToast("Cihazınızın belleği doldu.")
            finish()
        }
    }


    /**
     * Closes the app bar menu if it is open, otherwise asks before leaving without saving
     */
    override fun onBackPressed() {
        // Back works in two stages. With the drop-down menu open, back only closes it. With the
        // menu closed, a confirmation dialog guards leaving and discarding the unsaved edit.
        if (!appBarHidden) {
            findViewById<LinearLayout>(ViewIds.appBarMenu).visibility = View.GONE
            appBarHidden = true
        } else {
            MaterialDialog.Builder(this)
                    .title("Uyarı")
                    .content("Düzenlemeyi kaydetmeden kapatmak istediğinizden emin misiniz?")
                    .positiveColor(getResources().getColor(R.color.taldedexOrange))
                    .negativeColor(getResources().getColor(R.color.taldedexBlue))
                    .positiveText("Evet")
                    .negativeText("Geri")
                    .onNegative { dialog, _ -> dialog.dismiss() }
                    .onPositive(object : MaterialDialog.SingleButtonCallback {
                        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                            dialog.dismiss()
                            // The qualified super call reaches the inherited onBackPressed from
                            // inside the anonymous callback. An unqualified onBackPressed() would
                            // resolve to this override and show the same dialog again.
                            super@OlcuEditActivity.onBackPressed()
                        }
                    })
                    .build().show()
        }
    }


    /**
     * Hides the bars while drawing
     */
    override fun onTouchDown() {
        // Touches on an overlay during placement mode must not hide the accept/reject bar or the
        // placement controls.
        if (findViewById<FrameLayout>(ViewIds.placementLayout).visibility == View.VISIBLE) {
            return
        }

        // The first touch while the drop-down is open only closes it and leaves the bars in place.
        // Later touches fade out the tools menu and hide the editor and app bars until onTouchUp.
        if (!appBarHidden) {
            appBarHidden = true
            findViewById<LinearLayout>(ViewIds.appBarMenu).visibility = View.GONE
        } else {
            hideToolsMenu()
            findViewById<FrameLayout>(ViewIds.editorLayout).visibility = View.GONE
            findViewById<FrameLayout>(ViewIds.appBarLayout).visibility = View.GONE
        }
    }

    /**
     * Shows the bars again after drawing
     */
    override fun onTouchUp() {
        if (findViewById<FrameLayout>(ViewIds.placementLayout).visibility == View.VISIBLE) {
            return
        }
        // The bars are shown again on lift regardless of which branch onTouchDown took. The
        // drop-down menu stays closed because appBarHidden was already set.
        findViewById<FrameLayout>(ViewIds.editorLayout).visibility = View.VISIBLE
        findViewById<FrameLayout>(ViewIds.appBarLayout).visibility = View.VISIBLE
    }

    /**
     * Tints the color buttons with the current colors
     */
    private fun applyColorTints() {
        // SRC_IN keeps each icon's shape and replaces its colour with the given one, so the four
        // buttons show the history colours and the current colour.
        findViewById<ImageView>(ViewIds.firstLastUsedColor).setColorFilter(firstLastUsedColor, PorterDuff.Mode.SRC_IN)
        findViewById<ImageView>(ViewIds.secondLastUsedColor).setColorFilter(secondLastUsedColor, PorterDuff.Mode.SRC_IN)
        findViewById<ImageView>(ViewIds.colorPalette).setColorFilter(currentColor, PorterDuff.Mode.SRC_IN)
        findViewById<ImageView>(ViewIds.toolSettingsMenuImage).setColorFilter(currentColor, PorterDuff.Mode.SRC_IN)
    }

    /**
     * Loads previously saved [imageBitmap] for editing
     */
    private fun loadEditorImage() {
        // Without a bitmap there is nothing to edit: the error toast is shown and the activity
        // finishes. The caller in onCreate keeps going after this return.
        if (imageBitmap == null) {
            Toast.makeText(this, "Bir hata oluştu!", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        // Landscape images are rotated to portrait
        val width = imageBitmap!!.width
        val height = imageBitmap!!.height
        if (width > height) {
            val matrix = Matrix()
            matrix.postRotate(90f)
            val newScreenShotBmp = Bitmap.createScaledBitmap(imageBitmap!!, width, height, true)
            val rotatedBitmap = Bitmap.createBitmap(newScreenShotBmp, 0, 0, newScreenShotBmp.width, newScreenShotBmp.height, matrix, true)
            findViewById<ImageView>(ViewIds.image).setImageBitmap(rotatedBitmap)
            imageBitmap = rotatedBitmap
        }
        val backgroundImage = findViewById<ImageView>(ViewIds.image)
        backgroundImage.setImageBitmap(imageBitmap!!)
        // The companion reference is cleared once the ImageView holds the bitmap, so the static
        // field does not keep the image alive after this screen is gone.
        imageBitmap = null

        // Set canvas

        findViewById<CanvasView>(ViewIds.canvasToDraw).setTouchListener(this)
        findViewById<CanvasView>(ViewIds.canvasToDraw).setBaseColor(resources.getColor(R.color.zxing_transparent))

        // Default Values

        currentToolMode = ToolType.PEN
        currentPenLineThickness = LineWidth.THICK
        currentRulerLineEnding = LineEnding.ARROW
        appBarHidden = true
        editEvents = arrayListOf()
        currentColor = ContextCompat.getColor(App.instance, R.color.taldedexOrange)
        firstLastUsedColor = Color.MAGENTA
        secondLastUsedColor = Color.RED
    }


    /**
     * Hides the indicators of all gesture views and locks them
     */
    private fun stopGestureViewEditing() {
        if (DebugFlags.isDebug()) {
            Log.e("childCount", findViewById<FrameLayout>(ViewIds.textGestureViewsLayout).childCount.toString() + "")
        }


        // Every child of the text, image and ruler layouts is cast to its matching gesture-view
        // type. Adding any other kind of view to these layouts would make this loop throw
        // ClassCastException.
        for (i in 0 until findViewById<FrameLayout>(ViewIds.textGestureViewsLayout).childCount) {
            (findViewById<FrameLayout>(ViewIds.textGestureViewsLayout).getChildAt(i) as TextGestureView)
                    .hideIndicator()
            (findViewById<FrameLayout>(ViewIds.textGestureViewsLayout).getChildAt(i) as TextGestureView)
                    .lockTouch()
        }

        for (i in 0 until findViewById<FrameLayout>(ViewIds.imageGestureViewsLayout).childCount) {
            (findViewById<FrameLayout>(ViewIds.imageGestureViewsLayout).getChildAt(i) as ImageGestureView).hideIndicator()
            (findViewById<FrameLayout>(ViewIds.imageGestureViewsLayout).getChildAt(i) as ImageGestureView).lockGestures()
        }

        for (i in 0 until findViewById<FrameLayout>(ViewIds.rulerGestureViewsLayout).childCount) {
            (findViewById<FrameLayout>(ViewIds.rulerGestureViewsLayout).getChildAt(i) as RulerGestureView).hideIndicator()
            (findViewById<FrameLayout>(ViewIds.rulerGestureViewsLayout).getChildAt(i) as RulerGestureView).lockTouch()
        }
    }

    /**
     * Unlocks the gesture views of the current tool
     */
    private fun activateGestureViews() {
        // Everything is locked first, then only the overlays of the current tool are unlocked. In
        // PEN mode every overlay stays locked with its indicator hidden.
        stopGestureViewEditing()
        when (currentToolMode) {
            ToolType.PEN -> {
            }
            ToolType.TEXT -> {
                for (i in 0 until findViewById<FrameLayout>(ViewIds.textGestureViewsLayout).childCount) {
                    (findViewById<FrameLayout>(ViewIds.textGestureViewsLayout).getChildAt(i) as TextGestureView).showIndicator()
                    (findViewById<FrameLayout>(ViewIds.textGestureViewsLayout).getChildAt(i) as TextGestureView).unlockTouch()
                }
            }
            // Image overlays get resetHideTimer instead of showIndicator before they are unlocked.
            ToolType.IMAGE -> {
                for (i in 0 until findViewById<FrameLayout>(ViewIds.imageGestureViewsLayout).childCount) {
                    (findViewById<FrameLayout>(ViewIds.imageGestureViewsLayout).getChildAt(i) as ImageGestureView).resetHideTimer()
                    (findViewById<FrameLayout>(ViewIds.imageGestureViewsLayout).getChildAt(i) as ImageGestureView).unlockGestures()
                }
            }
            ToolType.RULER -> {
                for (i in 0 until findViewById<FrameLayout>(ViewIds.rulerGestureViewsLayout).childCount) {
                    (findViewById<FrameLayout>(ViewIds.rulerGestureViewsLayout).getChildAt(i) as RulerGestureView).showIndicator()
                    (findViewById<FrameLayout>(ViewIds.rulerGestureViewsLayout).getChildAt(i) as RulerGestureView).unlockTouch()
                }
            }
        }
    }

    // Animations for the tool menus
    private fun initAnimations() {
        // Each listener sets the menu's final visibility from the animation's callbacks. A close
        // animation keeps the menu visible while it fades and sets GONE at the end. An open
        // animation makes it VISIBLE at start and keeps it so at the end. These Animation objects
        // are reused, so the listeners fire on every run.
        closeToolsMenuAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out)
        openToolsMenuAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in)
        closeToolsMenuAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                findViewById<LinearLayout>(ViewIds.toolsMenu).visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation) {
                findViewById<LinearLayout>(ViewIds.toolsMenu).visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        openToolsMenuAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                findViewById<LinearLayout>(ViewIds.toolsMenu).visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation) {
                findViewById<LinearLayout>(ViewIds.toolsMenu).visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        // Same pair of fade animations and visibility rules as above, applied to the tool settings
        // menu instead of the tools menu.
        closeToolSettingsMenuAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out)
        openToolSettingsMenuAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in)
        closeToolSettingsMenuAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                findViewById<LinearLayout>(ViewIds.toolSettingsMenu).visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation) {
                findViewById<LinearLayout>(ViewIds.toolSettingsMenu).visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        openToolSettingsMenuAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                findViewById<LinearLayout>(ViewIds.toolSettingsMenu).visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation) {
                findViewById<LinearLayout>(ViewIds.toolSettingsMenu).visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
    }

    /**
     * Applying tool mode
     */
    private fun applyTool(tool: ToolType) {

        // The mode is stored first because activateGestureViews and updateToolSettings both read
        // currentToolMode. Switching tools calls updateToolSettings(0), so the pen width returns
        // to THICK and the ruler ending to ARROW every time a tool is chosen.
        currentToolMode = tool
        hideToolsMenu()
        hideToolSettingsMenu()

        when (tool) {
            ToolType.PEN -> {
                findViewById<ImageView>(ViewIds.toolMenuImage).setImageDrawable(resources.getDrawable(R.drawable.olcu_al_cizim))
                showToolSettingsMenu()
            }
            ToolType.TEXT -> {
                findViewById<ImageView>(ViewIds.toolMenuImage).setImageDrawable(resources.getDrawable(R.drawable.olcu_al_yazi))
                showToolSettingsMenu()
            }
            ToolType.RULER -> {
                findViewById<ImageView>(ViewIds.toolMenuImage).setImageDrawable(resources.getDrawable(R.drawable.olcu_al_cetvel))
                showToolSettingsMenu()
            }
            // No settings menu is opened for IMAGE. The updateToolSettings(0) call below reaches
            // the IMAGE branch, which immediately opens the camera-or-gallery chooser.
            ToolType.IMAGE -> {
                findViewById<ImageView>(ViewIds.toolMenuImage).setImageDrawable(resources.getDrawable(R.drawable.ic_add))
            }
        }
        activateGestureViews()
        updateToolSettings(0)
    }

    // Hiding tool settings

    private fun hideToolSettingsMenu() {
        // The close fade is started only when the menu is visible, so hiding an already hidden
        // menu does not replay it.
        if (findViewById<LinearLayout>(ViewIds.toolSettingsMenu).visibility == View.VISIBLE) {
            findViewById<LinearLayout>(ViewIds.toolSettingsMenu).startAnimation(closeToolSettingsMenuAnim)
        }
    }

    // Hiding tools menu
    private fun hideToolsMenu() {
        if (findViewById<LinearLayout>(ViewIds.toolsMenu).visibility == View.VISIBLE) {
            findViewById<LinearLayout>(ViewIds.toolsMenu).startAnimation(closeToolsMenuAnim)
        }
    }

    // Showing tool settings
    private fun showToolSettingsMenu() {
        // The open fade is started whatever the current visibility is, so calling this on a
        // visible settings menu plays the fade again.
        findViewById<LinearLayout>(ViewIds.toolSettingsMenu).startAnimation(openToolSettingsMenuAnim)
    }

    // Showing tool menu
    private fun showToolsMenu() {
        // Opening happens only from GONE. A menu that is already visible, or INVISIBLE, is left as
        // it is.
        if (findViewById<LinearLayout>(ViewIds.toolsMenu).visibility == View.GONE) {
            findViewById<LinearLayout>(ViewIds.toolsMenu).startAnimation(openToolsMenuAnim)
        }
    }

    // Catching view into bitmap
    private fun captureViewBitmap(view: View): Bitmap {
        // Locks and hides overlay indicators, then hides the bars and the drop-down. Children set
        // to GONE are skipped by draw, so they do not appear in a capture of the root view. The
        // bitmap matches the view's current size, and a view with zero width or height makes
        // createBitmap throw. ARGB_8888 takes 4 bytes per pixel, so a 1080x1920 view needs about
        // 8.3 MB.
        stopGestureViewEditing()
        findViewById<FrameLayout>(ViewIds.appBarLayout).visibility = View.GONE
        findViewById<LinearLayout>(ViewIds.appBarMenu).visibility = View.GONE
        findViewById<FrameLayout>(ViewIds.editorLayout).visibility = View.GONE
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        // The drop-down menu stays hidden after a capture while the bars come back, so the flag is
        // set to match. Gesture views are then reactivated for the current tool.
        appBarHidden = true
        findViewById<FrameLayout>(ViewIds.appBarLayout).visibility = View.VISIBLE
        findViewById<FrameLayout>(ViewIds.editorLayout).visibility = View.VISIBLE
        activateGestureViews()
        return bitmap
    }

    // Saving selected editor value to a private folder
    private fun saveToAppDirectory(filename: String, bitmap: Bitmap) {
        try {
            // The file name comes from the current time in milliseconds, giving a path such as
            // olculerim/<millis>.jpg. The name the user typed is kept only in the Olcu record. Two
            // saves within the same millisecond would write to the same path.
            val timeStamp = System.currentTimeMillis()
            val cw = ContextWrapper(applicationContext)
            // getDir returns an app-private directory, creating it if needed, so files saved here
            // are not visible to other apps or the gallery.
            val directory = cw.getDir("olculerim", Context.MODE_PRIVATE)
            directory.mkdirs()
            val path = directory.path + "/" + timeStamp.toString() + ".jpg"
            val fo = FileOutputStream(path)
            if (DebugFlags.isDebug()) {
                Log.e("path", directory.path + filename + ".jpg")
            }
            // Quality 100 is passed, but PNG is lossless, so the quality value has no effect on
            // the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fo)
            fo.close()
            // The new entry is added to the saved list and written back through LocalCache.
            val list = LocalCache.getOlculerim().olculerim
            list.add(Olcu(filename, path))
            LocalCache.saveOlculerim(list)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    // Saving selected editor value to public gallery
    private fun saveToGalleryFolder(filename: String, bitmap: Bitmap) {
        try {
            // Images go into a TaldedexOlculerim folder under the public DCIM directory. A file with
            // the same name there is overwritten.
            val ex = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            val file = File(ex.path + "/" + "TaldedexOlculerim" + "/")
            file.mkdirs()
            // The user's text becomes the file name unchanged. For example, input olcu1 gives
            // DCIM/TaldedexOlculerim/olcu1.jpg.
            val path = file.path + "/" + filename + ".jpg"
            val fo = FileOutputStream(path)
            // Written as JPEG at the highest quality setting, so the file content matches its .jpg
            // extension.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fo)
            fo.close()

            // Media Scanner code
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                val contentUri = Uri.fromFile(File(path))
                intent.setData(contentUri)
                sendBroadcast(intent)
            } else {
                val intent = Intent(Intent.ACTION_MEDIA_MOUNTED,
                        FileProvider.getUriForFile(this, applicationContext!!.packageName + ".provider", Environment.getExternalStorageDirectory()))
                sendBroadcast(intent)
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            showToast("Bir hata oluştu!")
        } catch (e: IOException) {
            e.printStackTrace()
            showToast("Bir hata oluştu!")
        }
    }

    // Inserting bitmap into the media store for sharing
    private fun saveBitmapToUriInternal(context: Context, inImage: Bitmap, title: String): Uri? {
        // Used by the share button. The bitmap is inserted into the shared media store under the
        // given title, and the returned string is turned into a content Uri for the share intent.
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        // insertImage adds the bitmap to the shared media store and returns the new item's content
        // URI as a string, or null when the store cannot keep it.
        val path = MediaStore.Images.Media.insertImage(context.contentResolver, inImage, title, null) ?: return null
        // The path returned by insertImage is a content URI string, so Uri.parse gives a Uri that
        // other apps can open through EXTRA_STREAM.
        return Uri.parse(path)
    }

    /**
     * Sets up the click listeners of the editor
     */
    private fun setupClickListeners() {
        // The on-screen back icon closes the editor at once, without the confirmation that the
        // system back press and the close-without-saving item show.
        findViewById<ImageView>(ViewIds.backButton).setOnClickListener { finish() }
        // Toggles the drop-down menu and keeps appBarHidden in step with it. An INVISIBLE menu
        // matches neither branch, so a tap would then do nothing.
        findViewById<ImageView>(ViewIds.menuButton).setOnClickListener {
            if (findViewById<LinearLayout>(ViewIds.appBarMenu).visibility == View.VISIBLE) {
                appBarHidden = true
                findViewById<LinearLayout>(ViewIds.appBarMenu).visibility = View.GONE
            } else if (findViewById<LinearLayout>(ViewIds.appBarMenu).visibility == View.GONE) {
                appBarHidden = false
                findViewById<LinearLayout>(ViewIds.appBarMenu).visibility = View.VISIBLE
            }
        }
        // Undo is delegated to CanvasView. Afterwards the drop-down menu closes.
        findViewById<TextView>(ViewIds.btnGeriAl).setOnClickListener { view ->
            findViewById<CanvasView>(ViewIds.canvasToDraw).undo()
            appBarHidden = true
            findViewById<LinearLayout>(ViewIds.appBarMenu).visibility = View.GONE
        }
        // The file name dialog passes false for allowEmptyInput, so the positive button stays
        // disabled until some text is typed. On confirm, the whole root view is captured,
        // including background, drawing and any overlay on screen, with the bars hidden, and saved
        // to the public folder.
        findViewById<TextView>(ViewIds.btnFilmRulosunaKaydet).setOnClickListener {
            MaterialDialog.Builder(this@OlcuEditActivity)
                    .title("Film Rülosuna Kaydet.")
                    .inputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE)
                    .positiveColor(getResources().getColor(R.color.taldedexOrangeDarker))
                    .backgroundColor(getResources().getColor(R.color.grayBackground))
                    .positiveText("Kaydet")
                    .input("Dosya İsmi", null, false, object : MaterialDialog.InputCallback {
                        override fun onInput(dialog: MaterialDialog, input: CharSequence) {
                            val filename = input.toString()
                            val capturedBitmap = captureViewBitmap(findViewById<FrameLayout>(ViewIds.rootView))
                            saveToGalleryFolder(filename, capturedBitmap)
                        }
                    })
                    .cancelable(true).show()
        }
        // Same name dialog and capture as the gallery save. The result goes to the app's private
        // folder, and the typed name is stored with it in the LocalCache list.
        findViewById<TextView>(ViewIds.btnKaydet).setOnClickListener {
            MaterialDialog.Builder(this@OlcuEditActivity)
                    .title("Kaydet.")
                    .inputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE)
                    .positiveColor(getResources().getColor(R.color.taldedexOrangeDarker))
                    .backgroundColor(getResources().getColor(R.color.grayBackground))
                    .positiveText("Kaydet")
                    .input("Kayıt İsmi", null, false, object : MaterialDialog.InputCallback {
                        override fun onInput(dialog: MaterialDialog, input: CharSequence) {
                            val filename = input.toString()
                            val capturedBitmap = captureViewBitmap(findViewById<FrameLayout>(ViewIds.rootView))
                            saveToAppDirectory(filename, capturedBitmap)
                        }
                    })
                    .cancelable(true).show()
        }
        // The capture goes into the media store. If insertImage gives no URI, the toast is shown
        // and the lambda returns without starting the chooser. Otherwise the URI is attached as
        // EXTRA_STREAM and a chooser lets the user pick the target app.
        findViewById<TextView>(ViewIds.btnPaylas).setOnClickListener {
            stopGestureViewEditing()
            val capturedBitmap = captureViewBitmap(findViewById<FrameLayout>(ViewIds.rootView))
            val share = Intent(Intent.ACTION_SEND)
            share.type = "image/png"
            val uri = saveBitmapToUriInternal(this@OlcuEditActivity,
                    capturedBitmap, "Cizimim") ?: return@setOnClickListener showToast("Bir hata oluştu!")
            share.putExtra(Intent.EXTRA_STREAM, uri)
            startActivity(Intent.createChooser(share, "Paylaş"))
        }
        // Same confirmation as the system back press. Confirming calls finish() directly.
        findViewById<TextView>(ViewIds.btnKaydetmedenKapat).setOnClickListener {
            MaterialDialog.Builder(this@OlcuEditActivity)
                    .title("Uyarı")
                    .content("Düzenlemeyi kaydetmeden kapatmak istediğinizden emin misiniz?")
                    .positiveColor(getResources().getColor(R.color.taldedexOrange))
                    .negativeColor(getResources().getColor(R.color.taldedexBlue))
                    .positiveText("Evet")
                    .negativeText("Geri")
                    .onNegative { dialog, _ -> dialog.dismiss() }
                    .onPositive(object : MaterialDialog.SingleButtonCallback {
                        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                            dialog.dismiss()
                            finish()
                        }
                    })
                    .build().show()
        }
        // Clears the edit: the event list, all three overlay layouts and the canvas drawing. The
        // background image is kept.
        findViewById<TextView>(ViewIds.btnHepsiniTemizle).setOnClickListener {
            editEvents.clear()
            findViewById<FrameLayout>(ViewIds.textGestureViewsLayout).removeAllViews()
            findViewById<FrameLayout>(ViewIds.rulerGestureViewsLayout).removeAllViews()
            findViewById<FrameLayout>(ViewIds.imageGestureViewsLayout).removeAllViews()
            findViewById<CanvasView>(ViewIds.canvasToDraw).clearCanvas()
            appBarHidden = true
            findViewById<LinearLayout>(ViewIds.appBarMenu).visibility = View.GONE
        }
        // Each tool icon goes through applyTool, which updates the icon, the menus, the
        // gesture-view locks and the settings buttons in one pass.
        findViewById<FrameLayout>(ViewIds.toolsMenuButton).setOnClickListener { toggleToolsMenuState() }
        findViewById<ImageView>(ViewIds.toolModeText).setOnClickListener { applyTool(ToolType.TEXT) }
        findViewById<ImageView>(ViewIds.toolModeImage).setOnClickListener { applyTool(ToolType.IMAGE) }
        findViewById<ImageView>(ViewIds.toolModePen).setOnClickListener { applyTool(ToolType.PEN) }
        findViewById<ImageView>(ViewIds.toolModeRuler).setOnClickListener { applyTool(ToolType.RULER) }
        // The three setting buttons pass an index of 0, 1 or 2. updateToolSettings interprets it
        // by mode: pen width for PEN, line ending for RULER, ignored for TEXT, and opening the
        // image chooser for IMAGE.
        findViewById<ImageView>(ViewIds.toolSetting1).setOnClickListener {
            updateToolSettings(0)
        }
        findViewById<ImageView>(ViewIds.toolSetting2).setOnClickListener {
            updateToolSettings(1)
        }
        findViewById<ImageView>(ViewIds.toolSetting3).setOnClickListener {
            updateToolSettings(2)
        }
        // Opens a circular colour wheel without an alpha slider, starting at the current colour.
        // Cancelling leaves every colour as it was.
        findViewById<ImageView>(ViewIds.colorPalette).setOnClickListener {
            val builder = ColorPickerDialogBuilder.with(this@OlcuEditActivity)
            builder.setTitle("Renk Seçiniz")
            builder.initialColor(currentColor)
            builder.showAlphaSlider(false)
            builder.wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
            builder.density(12)
            builder.setPositiveButton("Tamam", object : ColorPickerClickListener {
                override fun onClick(dialog: DialogInterface, lastSelectedColor: Int, allColors: Array<Int?>) {
                    // The history shifts only after the first confirmation. Starting from magenta,
                    // red and orange, picking blue gives current blue with history magenta, red.
                    // Then picking green gives current green, firstLastUsedColor blue and
                    // secondLastUsedColor magenta.
                    if (colorSelected) {
                        secondLastUsedColor = firstLastUsedColor
                        firstLastUsedColor = currentColor
                    }
                    currentColor = lastSelectedColor
                    colorSelected = true
                    applyColorTints()
                    dialog.dismiss()
                }
            })
            builder.setNegativeButton("İptal") { _, _ -> }
            val dialog = builder.build()
            dialog.show()
            // The dialog's buttons exist only after show(), so the text colours are set
            // afterwards.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimaryDark))
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimaryDark))
        }
        // Picking a history colour only changes the current colour. The history slots keep their
        // values.
        findViewById<ImageView>(ViewIds.firstLastUsedColor).setOnClickListener {
            currentColor = firstLastUsedColor
            applyColorTints()
        }
        findViewById<ImageView>(ViewIds.secondLastUsedColor).setOnClickListener {
            currentColor = secondLastUsedColor
            applyColorTints()
        }
    }

    // Toggling state of tools visibility
    private fun toggleToolsMenuState() {
        // Switches the tools menu between shown and hidden through the fade helpers. An INVISIBLE
        // menu matches neither branch and is left alone.
        if (findViewById<LinearLayout>(ViewIds.toolsMenu).visibility == View.GONE) {
            showToolsMenu()
        } else if (findViewById<LinearLayout>(ViewIds.toolsMenu).visibility == View.VISIBLE) {
            hideToolsMenu()
        }
    }

    // Updating tool setting menu for selected mode
    private fun updateToolSettings(index: Int) {
        // Every call starts from a neutral state: all three highlights and backgrounds are cleared
        // and the settings button is hidden. Each mode then shows what it uses. The settings
        // button's click listener is replaced on every call, so it always reflects the latest mode
        // and index.
        findViewById<FrameLayout>(ViewIds.toolSetting1SelectedIndicator).background = null
        findViewById<FrameLayout>(ViewIds.toolSetting2SelectedIndicator).background = null
        findViewById<FrameLayout>(ViewIds.toolSetting3SelectedIndicator).background = null
        findViewById<FrameLayout>(ViewIds.toolSetting1SelectedIndicator).visibility = View.GONE
        findViewById<FrameLayout>(ViewIds.toolSetting2SelectedIndicator).visibility = View.GONE
        findViewById<FrameLayout>(ViewIds.toolSetting3SelectedIndicator).visibility = View.GONE
        findViewById<FrameLayout>(ViewIds.toolSettingsMenuButton).visibility = View.GONE
        when (currentToolMode) {
            ToolType.PEN -> {
                findViewById<FrameLayout>(ViewIds.toolSettingsMenuButton).visibility = View.VISIBLE
                findViewById<FrameLayout>(ViewIds.toolSetting1SelectedIndicator).visibility = View.VISIBLE
                findViewById<FrameLayout>(ViewIds.toolSetting2SelectedIndicator).visibility = View.VISIBLE
                findViewById<FrameLayout>(ViewIds.toolSetting3SelectedIndicator).visibility = View.VISIBLE
                findViewById<ImageView>(ViewIds.toolSetting1).setImageDrawable(resources.getDrawable(R.drawable.olcu_al_ozellik_cizgi1))
                findViewById<ImageView>(ViewIds.toolSetting2).setImageDrawable(resources.getDrawable(R.drawable.olcu_al_ozellik_cizgi2))
                findViewById<ImageView>(ViewIds.toolSetting3).setImageDrawable(resources.getDrawable(R.drawable.olcu_al_ozellik_cizgi3))
                findViewById<ImageView>(ViewIds.toolSettingsMenuImage).setImageDrawable(resources.getDrawable(R.drawable.turuncu))
                findViewById<ImageView>(ViewIds.toolSettingsMenuImage).setColorFilter(currentColor, PorterDuff.Mode.SRC_IN)
                // In PEN mode the settings button toggles the menu holding the three line-width
                // buttons.
                findViewById<FrameLayout>(ViewIds.toolSettingsMenuButton).setOnClickListener { toggleToolSettingsMenu() }
                // The selected width gets the orange outline. An index outside 0 to 2 leaves the
                // width unchanged and highlights nothing.
                when (index) {
                    0 -> {
                        currentPenLineThickness = LineWidth.THICK
                        findViewById<FrameLayout>(ViewIds.toolSetting1SelectedIndicator).background = resources.getDrawable(R.drawable.curved_view_orange_empty)
                    }
                    1 -> {
                        currentPenLineThickness = LineWidth.MEDIUM
                        findViewById<FrameLayout>(ViewIds.toolSetting2SelectedIndicator).background = resources.getDrawable(R.drawable.curved_view_orange_empty)
                    }
                    2 -> {
                        currentPenLineThickness = LineWidth.THIN
                        findViewById<FrameLayout>(ViewIds.toolSetting3SelectedIndicator).background = resources.getDrawable(R.drawable.curved_view_orange_empty)
                    }
                }
            }
            ToolType.TEXT -> {
                findViewById<FrameLayout>(ViewIds.toolSettingsMenuButton).visibility = View.VISIBLE
                findViewById<ImageView>(ViewIds.toolSettingsMenuImage).setImageDrawable(resources.getDrawable(R.drawable.ic_add))
                findViewById<ImageView>(ViewIds.toolSettingsMenuImage).setColorFilter(currentColor, PorterDuff.Mode.SRC_IN)
                // In TEXT mode the settings button asks for a text and adds it as a
                // TextGestureView in the current colour, then enters placement mode. The index is
                // not used, and no setting highlight is shown.
                findViewById<FrameLayout>(ViewIds.toolSettingsMenuButton).setOnClickListener {
                    MaterialDialog.Builder(this@OlcuEditActivity)
                            .title("Bir yazı giriniz.")
                            .inputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE)
                            .positiveColor(getResources().getColor(R.color.taldedexOrangeDarker))
                            .backgroundColor(getResources().getColor(R.color.grayBackground))
                            .positiveText("Ekle")
                            .input("Buraya yazın...", null, false, object : MaterialDialog.InputCallback {
                                override fun onInput(dialog: MaterialDialog, input: CharSequence?) {
                                    val text = input!!.toString()
                                    val onDeleteListener: DeleteListener = object : DeleteListener {
                                        override fun onDelete(view: View) {
                                            // Deleting a text overlay empties the whole text
                                            // layout and restores the editor controls, just like
                                            // reject.
                                            findViewById<FrameLayout>(ViewIds.textGestureViewsLayout).removeAllViews()
                                            findViewById<FrameLayout>(ViewIds.placementLayout).visibility = View.GONE
                                            findViewById<FrameLayout>(ViewIds.editorLayout).visibility = View.VISIBLE
                                            findViewById<ImageView>(ViewIds.menuButton).visibility = View.VISIBLE
                                        }
                                    }
                                    val gestureTextView = TextGestureView(this@OlcuEditActivity, text, currentColor, onDeleteListener, this@OlcuEditActivity)
                                    findViewById<FrameLayout>(ViewIds.textGestureViewsLayout).addView(gestureTextView)
                                    // The text starts at one third of the layout's width and
                                    // height. For a 1080x1920 layout that is x = 360 and y = 640.
                                    val height = findViewById<FrameLayout>(ViewIds.textGestureViewsLayout).height / 3
                                    val width = findViewById<FrameLayout>(ViewIds.textGestureViewsLayout).width / 3
                                    gestureTextView.animate().x(width.toFloat()).y(height.toFloat()).setDuration(0).start()
                                    findViewById<FrameLayout>(ViewIds.editorLayout).visibility = View.GONE
                                    findViewById<ImageView>(ViewIds.menuButton).visibility = View.GONE
                                    findViewById<FrameLayout>(ViewIds.placementLayout).visibility = View.VISIBLE
                                    // Accepting renders the whole text layout into a bitmap,
                                    // stamps it onto the canvas and empties the layout, so
                                    // accepted text becomes part of the drawing.
                                    findViewById<FrameLayout>(ViewIds.acceptPlacementBtn).setOnClickListener {
                                        gestureTextView.hideIndicator()
                                        val captureBitmap = captureViewBitmap(findViewById<FrameLayout>(ViewIds.textGestureViewsLayout))
                                        findViewById<CanvasView>(ViewIds.canvasToDraw).drawBitmap(captureBitmap)
                                        findViewById<FrameLayout>(ViewIds.textGestureViewsLayout).removeAllViews()
                                        findViewById<FrameLayout>(ViewIds.placementLayout).visibility = View.GONE
                                        findViewById<FrameLayout>(ViewIds.editorLayout).visibility = View.VISIBLE
                                        findViewById<ImageView>(ViewIds.menuButton).visibility = View.VISIBLE
                                    }
                                    findViewById<FrameLayout>(ViewIds.rejectPlacementBtn).setOnClickListener {
                                        findViewById<FrameLayout>(ViewIds.textGestureViewsLayout).removeAllViews()
                                        findViewById<FrameLayout>(ViewIds.placementLayout).visibility = View.GONE
                                        findViewById<FrameLayout>(ViewIds.editorLayout).visibility = View.VISIBLE
                                        findViewById<ImageView>(ViewIds.menuButton).visibility = View.VISIBLE
                                    }
                                }
                            })
                            .cancelable(true).show()
                }
            }
            ToolType.RULER -> {
                findViewById<FrameLayout>(ViewIds.toolSettingsMenuButton).visibility = View.VISIBLE
                findViewById<FrameLayout>(ViewIds.toolSetting1SelectedIndicator).visibility = View.VISIBLE
                findViewById<FrameLayout>(ViewIds.toolSetting2SelectedIndicator).visibility = View.VISIBLE
                findViewById<FrameLayout>(ViewIds.toolSetting3SelectedIndicator).visibility = View.VISIBLE
                findViewById<ImageView>(ViewIds.toolSetting1).setImageDrawable(resources.getDrawable(R.drawable.ic_arrow_forward_white_24dp))
                findViewById<ImageView>(ViewIds.toolSetting2).setImageDrawable(resources.getDrawable(R.drawable.olcu_al_cetvel_icon1))
                findViewById<ImageView>(ViewIds.toolSetting3).setImageDrawable(resources.getDrawable(R.drawable.olcu_al_ozellik_cizgi2))
                findViewById<ImageView>(ViewIds.toolSettingsMenuImage).setImageDrawable(resources.getDrawable(R.drawable.ic_add))
                findViewById<ImageView>(ViewIds.toolSettingsMenuImage).setColorFilter(currentColor, PorterDuff.Mode.SRC_IN)
                // In RULER mode the settings button asks for a number, limited to digits by
                // TYPE_CLASS_NUMBER, and creates a RulerGestureView. The listener captures the
                // index of this updateToolSettings call, so each new ruler uses the setting button
                // pressed most recently.
                findViewById<FrameLayout>(ViewIds.toolSettingsMenuButton).setOnClickListener {
                    MaterialDialog.Builder(this@OlcuEditActivity)
                            .title("Bir uzunluk giriniz.")
                            .inputType(InputType.TYPE_CLASS_NUMBER)
                            .positiveColor(getResources().getColor(R.color.taldedexOrangeDarker))
                            .backgroundColor(getResources().getColor(R.color.grayBackground))
                            .positiveText("Ekle")
                            .input("(Örn: 30)", null, false, object : MaterialDialog.InputCallback {
                                override fun onInput(dialog: MaterialDialog, input: CharSequence?) {
                                    val text = input!!.toString()
                                    val onDeleteListener: DeleteListener = object : DeleteListener {
                                        override fun onDelete(view: View) {
                                            findViewById<FrameLayout>(ViewIds.rulerGestureViewsLayout).removeAllViews()
                                            findViewById<FrameLayout>(ViewIds.placementLayout).visibility = View.GONE
                                            findViewById<FrameLayout>(ViewIds.editorLayout).visibility = View.VISIBLE
                                            findViewById<ImageView>(ViewIds.menuButton).visibility = View.VISIBLE
                                        }
                                    }
                                    // index is the selected setting captured above, and text is
                                    // the typed length. The ruler goes into its own layout.
                                    val rulerGestureView = RulerGestureView(this@OlcuEditActivity, text, currentColor, index, onDeleteListener, this@OlcuEditActivity)
                                    findViewById<FrameLayout>(ViewIds.rulerGestureViewsLayout).addView(rulerGestureView)
                                    // Placement uses the text layout's size, so the ruler starts
                                    // at the same one-third position as a new text overlay.
                                    val height = findViewById<FrameLayout>(ViewIds.textGestureViewsLayout).height / 3
                                    val width = findViewById<FrameLayout>(ViewIds.textGestureViewsLayout).width / 3
                                    rulerGestureView.animate().x(width.toFloat()).y(height.toFloat()).setDuration(0).start()
                                    findViewById<FrameLayout>(ViewIds.editorLayout).visibility = View.GONE
                                    findViewById<ImageView>(ViewIds.menuButton).visibility = View.GONE
                                    findViewById<FrameLayout>(ViewIds.placementLayout).visibility = View.VISIBLE
                                    findViewById<FrameLayout>(ViewIds.acceptPlacementBtn).setOnClickListener {
                                        rulerGestureView.hideIndicator()
                                        // Accepting renders the ruler layout, stamps it onto the
                                        // canvas and empties the layout.
                                        val captureBitmap = captureViewBitmap(findViewById<FrameLayout>(ViewIds.rulerGestureViewsLayout))
                                        findViewById<CanvasView>(ViewIds.canvasToDraw).drawBitmap(captureBitmap)
                                        findViewById<FrameLayout>(ViewIds.rulerGestureViewsLayout).removeAllViews()
                                        findViewById<FrameLayout>(ViewIds.placementLayout).visibility = View.GONE
                                        findViewById<FrameLayout>(ViewIds.editorLayout).visibility = View.VISIBLE
                                        findViewById<ImageView>(ViewIds.menuButton).visibility = View.VISIBLE
                                    }
                                    findViewById<FrameLayout>(ViewIds.rejectPlacementBtn).setOnClickListener {
                                        findViewById<FrameLayout>(ViewIds.rulerGestureViewsLayout).removeAllViews()
                                        findViewById<FrameLayout>(ViewIds.placementLayout).visibility = View.GONE
                                        findViewById<FrameLayout>(ViewIds.editorLayout).visibility = View.VISIBLE
                                        findViewById<ImageView>(ViewIds.menuButton).visibility = View.VISIBLE
                                    }
                                }
                            })
                            .cancelable(true).show()
                }
                // Same index mapping as the pen widths: the chosen ending is stored and its button
                // gets the orange outline. Other index values change nothing.
                when (index) {
                    0 -> {
                        currentRulerLineEnding = LineEnding.ARROW
                        findViewById<FrameLayout>(ViewIds.toolSetting1SelectedIndicator).background = resources.getDrawable(R.drawable.curved_view_orange_empty)
                    }
                    1 -> {
                        currentRulerLineEnding = LineEnding.ENDING
                        findViewById<FrameLayout>(ViewIds.toolSetting2SelectedIndicator).background = resources.getDrawable(R.drawable.curved_view_orange_empty)
                    }
                    2 -> {
                        currentRulerLineEnding = LineEnding.PLAIN
                        findViewById<FrameLayout>(ViewIds.toolSetting3SelectedIndicator).background = resources.getDrawable(R.drawable.curved_view_orange_empty)
                    }
                }
            }
            // In IMAGE mode, reaching this branch opens the source chooser at once. This happens
            // on entering the tool and whenever a setting button is pressed while it is active.
            // Item 0 is the camera and item 1 is the gallery.
            ToolType.IMAGE -> AlertDialog.Builder(this@OlcuEditActivity)
                    .setTitle("Resim Nasıl Eklensin?")
                    .setItems(arrayOf<CharSequence>("Kameradan", "Dosyalarımdan"), object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, pos: Int) {
                            when (pos) {
                                // The camera route requires both storage write and camera
                                // permission. If either is not granted, the listener returns and
                                // nothing more happens.
                                0 -> Dexter.withActivity(this@OlcuEditActivity)
                                        .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                                        .withListener(object : MultiplePermissionsListener {
                                            override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                                                if (!report.areAllPermissionsGranted()) return
                                                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                                // resolveActivity returns null when no app can take
                                                // the capture intent, in which case nothing is
                                                // started.
                                                if (takePictureIntent.resolveActivity(packageManager) != null) {
                                                    var photoFile: File? = null
                                                    try {
                                                        // If the output file cannot be created, photoFile
                                                        // stays null and no capture is started.
                                                        // onActivityResult later reads this file through
                                                        // fileUtils.lastImagePath.
                                                        photoFile = fileUtils.createImageFile()
                                                    } catch (ex: IOException) {
                                                        ex.printStackTrace()
                                                    }
                                                    if (photoFile != null) {
                                                        if (DebugFlags.isDebug()) {
                                                            Log.e("path", photoFile.absolutePath)
                                                        }
                                                        // The grant flags let the camera app write to the
                                                        // content URI passed in EXTRA_OUTPUT.
                                                        takePictureIntent.flags =
                                                                Intent.FLAG_GRANT_READ_URI_PERMISSION or
                                                                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                                        // The authority must equal packageName + ".provider"
                                                        // as declared for the FileProvider, or getUriForFile
                                                        // throws IllegalArgumentException.
                                                        val photoURI = FileProvider.getUriForFile(this@OlcuEditActivity,
                                                                applicationContext!!.packageName + ".provider",
                                                                photoFile)
                                                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                                                        // The photo comes back through onActivityResult
                                                        // under cameraRequestCode.
                                                        startActivityForResult(takePictureIntent, cameraRequestCode)
                                                    }
                                                }
                                            }

                                            // No rationale is shown. The request simply continues
                                            // to the system permission prompt.
                                            override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>, token: PermissionToken) {
                                                token.continuePermissionRequest()
                                            }
                                        }).check()
                                1 -> {
                                    // The picked image's URI comes back through onActivityResult
                                    // under galleryRequestCode, where it is decoded and placed.
                                    val pickPhoto = Intent(Intent.ACTION_PICK,
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                                    startActivityForResult(pickPhoto, galleryRequestCode)
                                }
                            }
                        }
                    }).show()
        }
    }

    // Toggling state of tool settings visibility
    private fun toggleToolSettingsMenu() {
        // Switches the tool settings menu between shown and hidden. An INVISIBLE menu matches
        // neither branch and is left alone.
        if (findViewById<LinearLayout>(ViewIds.toolSettingsMenu).visibility == View.GONE) {
            showToolSettingsMenu()
        } else if (findViewById<LinearLayout>(ViewIds.toolSettingsMenu).visibility == View.VISIBLE) {
            hideToolSettingsMenu()
        }
    }
}
