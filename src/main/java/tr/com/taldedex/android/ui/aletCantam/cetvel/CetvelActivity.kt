/*
 * Shows an on-screen ruler and reports the vertical distance between two marker lines. onCreate
 * posts a read of the ruler container's measured height into screenHeightPx, wires the unit
 * spinner and binds the drag listener. The spinner callback stores its position in mode, turns
 * screenHeightPx and the display ydpi into a screen length in cm or inches, rebuilds the tick
 * columns for that length and refreshes the reading. Each drag move shifts a grab frame and
 * recomputes the pixel gap between line1 and line2 over yDpi. screenHeightPx is written only by
 * the posted runnable, so a ruler built before it runs has no rows.
 */
package tr.com.taldedex.android.ui.aletCantam.cetvel

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import kotlin.math.abs
import tr.com.taldedex.android.R
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.common.DebugFlags
import tr.com.taldedex.android.mvp.BaseActivity

class CetvelActivity : BaseActivity() {

    /**
     * Spinner position: 0 shows centimetres and 1 shows inches; any other value leaves the
     * distance text unchanged.
     */
    private var mode = 0
    private val cmPerInch = 2.54
    /**
     * Stays 0 until measureScreenLengthCm runs, so any distance computed before then divides by zero.
     */
    private var yDpi = 0f
    /**
     * Measured height in pixels of lengthLinesContainer, not of the display; it is set from the
     * runnable posted in captureContainerHeight.
     */
    private var screenHeightPx = 0
    /**
     * Offset from the touched view's position to the raw touch point, stored on ACTION_DOWN and
     * added back on ACTION_MOVE so the grabbed point stays under the finger.
     */
    private var dragOffsetX = 0f
    private var dragOffsetY = 0f

    /**
     * Reads the on-screen Y of line1 and line2 and takes the absolute pixel gap, so their order
     * does not matter, then converts it via yDpi to cm rounded to one decimal. Example: tops at
     * 400 and 1000 px with yDpi 400 give 600 / 400 = 1.5 in, times 2.54 = 3.81, formatted "3.8"
     * and returned as 3.8.
     */
    private fun measureLinesCm() : Double {

        val coordinatesA = IntArray(2)
        val rulerLine1 = findViewById<View>(ViewIds.line1)
        rulerLine1.getLocationOnScreen(coordinatesA)

        val startY = coordinatesA[1]

        val coordinatesB = IntArray(2)
        val rulerLine2 = findViewById<View>(ViewIds.line2)
        rulerLine2.getLocationOnScreen(coordinatesB)

        val endY = coordinatesB[1]
        val differencePixels = abs(startY - endY)
        val differenceInches = differencePixels / yDpi
        val differenceCm = differenceInches * cmPerInch

        return try {
            DoubleFormatter.formatDigits(differenceCm, 1).toDouble()

        } catch (e: NumberFormatException) {
            val formattedDifferenceCm = DoubleFormatter.formatDigits(differenceCm, 1)

            if (formattedDifferenceCm.contains(",")) {
                formattedDifferenceCm.replace(",", ".").toDouble()
            } else {
                formattedDifferenceCm.replace(".", ",").toDouble()
            }
        }

    }

    /**
     * Same screen-position gap as measureLinesCm, but left in inches and rounded to one decimal; a
     * 600 px gap at yDpi 400 returns 1.5.
     */
    private fun measureLinesInch() : Double {

        val coordinatesA = IntArray(2)
        val rulerLine1 = findViewById<View>(ViewIds.line1)
        rulerLine1.getLocationOnScreen(coordinatesA)

        val startY = coordinatesA[1]

        val coordinatesB = IntArray(2)
        val rulerLine2 = findViewById<View>(ViewIds.line2)
        rulerLine2.getLocationOnScreen(coordinatesB)

        val endY = coordinatesB[1]
        val differencePixels = abs(startY - endY)
        val differenceInches = differencePixels / yDpi

        // Uses the same locale fallback as measureLinesCm when the formatted text does not parse.
        return try {
            DoubleFormatter.formatDigits(differenceInches.toDouble(), 1).toDouble()
        } catch (e: NumberFormatException){
            val formattedDifferenceInches = DoubleFormatter.formatDigits(differenceInches.toDouble(), 1)

            if (formattedDifferenceInches.contains(",")){
                formattedDifferenceInches.replace(",", ".").toDouble()
            }else{
                formattedDifferenceInches.replace(".", ",").toDouble()
            }
        }

    }

    /**
     * Rewrites the distance label from the current line positions, in the unit selected by mode;
     * it is called after every rebuild and every drag move.
     */
    @SuppressLint("SetTextI18n")
    private fun updateDistanceText() {

        when (mode) {

            0 -> { // Cm
                findViewById<TextView>(ViewIds.distance).text = ""+ measureLinesCm() + " cm"
            }
            1 -> { // Inch
                findViewById<TextView>(ViewIds.distance).text = ""+ measureLinesInch() + " inch"
            }
        }
    }

    /**
     * Fills two parallel vertical columns with one row per tenth of the screen length, so rows are
     * millimetres on the cm path and tenths of an inch on the inch path. Every row has height 0
     * and weight 1, so each gets an equal share of the container height: 11.4 cm gives rowCount
     * 114, and in an 1800 px container each row is about 15.8 px. Both columns receive exactly
     * rowCount rows.
     */
    private fun buildRuler(screenLength: Double) {

        // Truncated to Int; a length of 0.0, from screenHeightPx still being 0 or from the
        // failed-parse path, makes the loop below run zero times.
        val rowCount = (screenLength * 10).toInt()

        // Debug-only logging of the inputs that decide the row size.
        if (DebugFlags.isDebug()) {
            Log.e("DeviceScreenLength", "$screenLength")
            Log.e("DeviceHeightPixesl", "$screenHeightPx")
            Log.e("yDpi", "$yDpi")
            Log.e("RootHeight", "${findViewById<FrameLayout>(ViewIds.root).measuredHeight}")
        }

        val lengthLines = LinearLayout(this)
        lengthLines.orientation = LinearLayout.VERTICAL

        val layoutParamsLengthLines = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )

        // Column of labels and spacer rows; with clipChildren off, the rotated labels can draw
        // outside their own rows.
        val lengthNumbers = LinearLayout(this)
        lengthNumbers.orientation = LinearLayout.VERTICAL
        lengthNumbers.clipChildren = false

        val layoutParamsLengthNumbers = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )

        for (i in 1..rowCount) { // Area x no 0 millimetresten başlamasın 1den başlasın diye.

            // This chain builds the number column; its row kinds mirror the line column below, so
            // both columns end up with the same number of rows.
            if (i % 10 == 0) { // Yani 10,20,30,40 a göre sağ tarafa birşeyler koyuyoruz. Geri kalan yerler boş kalacak.

                val lengthNumberContainerFrame = FrameLayout(this)
                // Like the other rows this one gets height 0 plus weight, so number rows line up
                // with the line rows; the number is centred on its row and drawn past it.
                val layoutParamsLengthNumberFrame = LinearLayout.LayoutParams(
                    80,
                    0,
                    1.0f
                )
                layoutParamsLengthNumberFrame.gravity = Gravity.END // Right tarafa sabitler.

                val layoutParamsLengthNumberItem = FrameLayout.LayoutParams(
                    80,
                    60
                )

                layoutParamsLengthNumberItem.setMargins(0, 8, 0, 0)
                layoutParamsLengthNumberItem.gravity = Gravity.CENTER_VERTICAL
                val lengthNumberText = TextView(this)
                lengthNumberText.textSize = 14f
                lengthNumberText.gravity = Gravity.CENTER
                lengthNumberText.setTextColor(resources.getColor(R.color.taldedexBlue))

                // The label is the whole-unit count: row 10 shows 1 and row 110 shows 11.
                lengthNumberText.text = "${i / 10}"
                lengthNumberText.rotation = 90f // Dilim uzanan istikamette olsun diye çevirdik.

                lengthNumberContainerFrame.addView(lengthNumberText, layoutParamsLengthNumberItem)
                lengthNumbers.addView(lengthNumberContainerFrame, layoutParamsLengthNumberFrame)

            } else if (i % 5 == 0) { // Yarım santim için 5 mm de olduğu için uzun çizgiyle başlamalı.

                val lengthNumberContainerFrame = FrameLayout(this)
                val layoutParamsLengthNumberFrame = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    0,
                    1.0f
                )
                layoutParamsLengthNumberFrame.gravity = Gravity.END

                val lineView = View(this)
                val layoutParamsLineView = FrameLayout.LayoutParams(
                    150,
                    1
                )

                layoutParamsLineView.gravity = Gravity.CENTER_VERTICAL // Orta hizaya cekiyoruz
                // The every-5th and plain rows in this column hold a line coloured
                // R.color.zxing_transparent instead of a label, which keeps the row count equal to
                // the line column's.
                lineView.background = ColorDrawable(resources.getColor(R.color.zxing_transparent))

                lengthNumberContainerFrame.addView(lineView, layoutParamsLineView)
                lengthNumbers.addView(lengthNumberContainerFrame, layoutParamsLengthNumberFrame)

            } else { // Tam santim veya yarım santim değil.

                val lengthNumberContainerFrame = FrameLayout(this)
                val layoutParamsLengthNumberFrame = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    0,
                    1.0f
                )
                layoutParamsLengthNumberFrame.gravity = Gravity.END

                val lineView = View(this)
                val layoutParamsLineView = FrameLayout.LayoutParams(
                    100,
                    1
                )

                layoutParamsLineView.gravity = Gravity.CENTER_VERTICAL // Orta hizaya cekiyoruz
                lineView.background = ColorDrawable(resources.getColor(R.color.zxing_transparent))

                lengthNumberContainerFrame.addView(lineView, layoutParamsLineView)
                lengthNumbers.addView(lengthNumberContainerFrame, layoutParamsLengthNumberFrame)
            }

            // This chain builds the visible ticks: 200 px orange on every 10th row, 150 px blue on
            // every 5th row and 100 px blue otherwise; the widths are raw pixels, not dp.
            if (i % 10 == 0) {

                val lengthLineContainerFrame = FrameLayout(this)
                val layoutParamsLengthLineFrame = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    0,
                    1.0f
                )
                layoutParamsLengthLineFrame.gravity = Gravity.END

                val lineView = View(this)

                val layoutParamsLineView = FrameLayout.LayoutParams(
                    200,
                    1
                )

                layoutParamsLineView.gravity = Gravity.CENTER_VERTICAL // Orta hizaya cekiyoruz
                lineView.background = ColorDrawable(resources.getColor(R.color.taldedexOrange))

                lengthLineContainerFrame.addView(lineView, layoutParamsLineView)
                lengthLines.addView(lengthLineContainerFrame, layoutParamsLengthLineFrame)

            } else if (i % 5 == 0) {

                val lengthLineContainerFrame = FrameLayout(this)
                val layoutParamsLengthLineFrame = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    0,
                    1.0f
                )
                layoutParamsLengthLineFrame.gravity = Gravity.END

                val lineView = View(this)

                val layoutParamsLineView = FrameLayout.LayoutParams(
                    150,
                    1
                )

                layoutParamsLineView.gravity = Gravity.CENTER_VERTICAL // Orta hizaya cekiyoruz
                lineView.background = ColorDrawable(resources.getColor(R.color.taldedexBlue))

                lengthLineContainerFrame.addView(lineView, layoutParamsLineView)
                lengthLines.addView(lengthLineContainerFrame, layoutParamsLengthLineFrame)

            } else {

                val lengthLineContainerFrame = FrameLayout(this)
                val layoutParamsLengthLineFrame = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    0,
                    1.0f
                )
                layoutParamsLengthLineFrame.gravity = Gravity.END

                val lineView = View(this)

                val layoutParamsLineView = FrameLayout.LayoutParams(
                    100,
                    1
                )

                layoutParamsLineView.gravity = Gravity.CENTER_VERTICAL // Orta hizaya cekiyoruz
                lineView.background = ColorDrawable(resources.getColor(R.color.taldedexBlue))

                lengthLineContainerFrame.addView(lineView, layoutParamsLineView)
                lengthLines.addView(lengthLineContainerFrame, layoutParamsLengthLineFrame)

            }
        }

        // Both containers are cleared before adding, so a spinner change replaces the ruler
        // instead of stacking a second one on top.
        findViewById<FrameLayout>(ViewIds.lengthLinesContainer).removeAllViews()
        findViewById<FrameLayout>(ViewIds.lengthLinesContainer).addView(
            lengthLines,
            layoutParamsLengthLines
        )
        findViewById<FrameLayout>(ViewIds.lengthNumbersContainer).removeAllViews()
        findViewById<FrameLayout>(ViewIds.lengthNumbersContainer).addView(
            lengthNumbers,
            layoutParamsLengthNumbers
        )

    }

    /**
     * Reads ydpi into yDpi and converts screenHeightPx to centimetres rounded to one decimal: 1800
     * px at 400 dpi is 4.5 in, or 11.43 cm, returned as 11.4.
     */
    private fun measureScreenLengthCm() : Double {

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        yDpi = displayMetrics.ydpi
        val deviceScreenLengthCm = (screenHeightPx / yDpi) * cmPerInch

        return try {
            DoubleFormatter.formatDigits(deviceScreenLengthCm, 1).toDouble()
        } catch (e: NumberFormatException) {

            // If the locale-formatted text does not parse, the comma-to-dot variant is tried
            // first; if no variant parses, a toast is shown, the activity finishes, and the
            // returned 0.0 builds an empty ruler.
            val formattedDeviceScreenLengthCm = DoubleFormatter.formatDigits(deviceScreenLengthCm,1)

            try {
                return formattedDeviceScreenLengthCm.replace(",",".").toDouble()
            }catch (E: Exception) {
                try {
                    return formattedDeviceScreenLengthCm.replace(".",",").toDouble()
                }catch (E: Exception) {

                    Toast.makeText(this,"Ekran ölçüsünü alırken bir hata oluştu.",Toast.LENGTH_SHORT).show()
                    finish()
                    return 0.0
                }
            }

        }

    }

    /**
     * Converts screenHeightPx to inches with a fresh ydpi read and leaves yDpi untouched; 1800 px
     * at 400 dpi returns 4.5, which buildRuler turns into 45 rows of a tenth of an inch each.
     */
    private fun measureScreenLengthInches() : Double {

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val deviceScreenLengthInches = (screenHeightPx / displayMetrics.ydpi).toDouble()

        return try {
            DoubleFormatter.formatDigits(deviceScreenLengthInches, 1).toDouble()
        } catch (e: NumberFormatException) {

            val formattedDeviceScreenLengthInches = DoubleFormatter.formatDigits(deviceScreenLengthInches, 1)

            if (formattedDeviceScreenLengthInches.contains(",")){
                formattedDeviceScreenLengthInches.replace(",", ".").toDouble()
            }else{
                formattedDeviceScreenLengthInches.replace(".", ",").toDouble()
            }

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An exception thrown during this synchronous setup shows a not-supported dialog, and
        // dismissing it finishes the activity; failures later, inside the posted runnable or the
        // listeners, are not caught here.
        try {

            // Ekran yüksekliğini al
            captureContainerHeight()

            findViewById<ImageView>(ViewIds.backButton).setOnClickListener {  finish() }

            // Spinner seçeneklerini ayarla
            setupLengthSpinner()

            // Ruler line 1 ve 2 için drag-listener ekle
            bindLineDragListeners()

        }catch (e:Exception){
            val dialogBuilder = MaterialDialog.Builder(this)
            dialogBuilder.title("Uyarı")
            dialogBuilder.content("Bu modül cihazınız tarafından desteklenmemektedir.")
            dialogBuilder.positiveColor(resources.getColor(R.color.taldedexOrange))
            dialogBuilder.negativeColor(resources.getColor(R.color.taldedexBlue))
            dialogBuilder.positiveText("Tamam")
            dialogBuilder.dismissListener {
                finish()
            }
            dialogBuilder.build().show()
        }
    }

    /**
     * Binds the spinner to the string array. Each selection goes to setMode, then to a ruler
     * rebuild for position 0 or 1, then to a text refresh; positions beyond 1 only change mode.
     */
    private fun setupLengthSpinner() {
        ArrayAdapter.createFromResource(
            this,
            R.array.length_types_array_ruler,
            R.layout.spinner_item,
        )
            .also { adapter ->
                adapter.setDropDownViewResource(R.layout.spinner_item)
                findViewById<Spinner>(ViewIds.lengthTypeSpinner).adapter = adapter
            }

        findViewById<Spinner>(ViewIds.lengthTypeSpinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                    setMode(pos)
                    when (pos) {
                        0 -> buildRuler(measureScreenLengthCm()) // CM
                        1 -> buildRuler(measureScreenLengthInches()) // Inch
                    }
                    updateDistanceText()
                }
                override fun onNothingSelected(parent: AdapterView<*>) {}
            }

        // Selecting position 0 makes the first selection callback, once delivered, build a
        // centimetre ruler, and that is also the step that sets yDpi.
        findViewById<Spinner>(ViewIds.lengthTypeSpinner).setSelection(0)

    }

    /**
     * Both grab frames share this listener. It consumes DOWN and MOVE and returns false for every
     * other action, so UP and CANCEL are left unhandled.
     */
    private val dragListener = object : View.OnTouchListener {
        override fun onTouch(view: View?, motionEvent: MotionEvent): Boolean {
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    dragOffsetX = view!!.x - motionEvent.rawX
                    dragOffsetY = view.y - motionEvent.rawY
                }
                MotionEvent.ACTION_MOVE -> {
                    // Moves the view only vertically: rawY 700 with an offset of -50 recorded on
                    // DOWN puts the view's y at 650.
                    val nextY = motionEvent.rawY + dragOffsetY
                    // A zero-duration animation sets y with no visible easing.
                    view!!.animate()
                        .y(nextY)
                        .setDuration(0L)
                        .start()
                    updateDistanceText()
                }
                else -> return false
            }
            return true
        }
    }

    private fun bindLineDragListeners() {
        findViewById<FrameLayout>(ViewIds.line1grab).setOnTouchListener(dragListener)
        findViewById<FrameLayout>(ViewIds.line2grab).setOnTouchListener(dragListener)
    }

    /**
     * post queues the read on the root's message queue, so it runs after onCreate returns, by
     * which point a first layout has normally measured the container; read inline, measuredHeight
     * would still be 0.
     */
    private fun captureContainerHeight() {
        val root = findViewById<FrameLayout>(ViewIds.root)

        root.post(object : Runnable {
            override fun run() {
                val container = findViewById<FrameLayout>(ViewIds.lengthLinesContainer)
                screenHeightPx = container.measuredHeight
                }
        })
    }

    // mode modunu tut
    fun setMode(mode: Int) {
        // This setter is public, so mode can also be set from outside the spinner callback; the
        // new mode takes effect on the next updateDistanceText.
        this.mode = mode
    }


    override fun getLayoutId() : Int = R.layout.activity_cetvel

}
