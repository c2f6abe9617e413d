/*
 * Stand-in for QuadFlask's colour picker (com.flask.colorpicker, Apache-2.0), which no registry
 * serves here. Only the members the app calls: a dialog holding the colour wheel, the lightness
 * slider and (unless turned off) the alpha slider, with buttons that hand back the picked colour.
 */
package com.flask.colorpicker.builder

import android.content.Context
import android.content.DialogInterface
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import com.flask.colorpicker.ColorPickerView

class ColorPickerDialogBuilder private constructor(context: Context) {

    companion object {
        @JvmStatic
        fun with(context: Context) = ColorPickerDialogBuilder(context)
    }

    private val builder = AlertDialog.Builder(context)
    private val pickerView = ColorPickerView(context)
    private val lightnessSlider = SeekBar(context)
    private val alphaSlider = SeekBar(context)
    private var alphaSliderEnabled = true

    fun setTitle(title: String) = apply { builder.setTitle(title) }

    fun initialColor(color: Int) = apply { pickerView.setInitialColor(color) }

    fun wheelType(wheelType: ColorPickerView.WHEEL_TYPE) = apply { pickerView.wheelType = wheelType }

    fun density(density: Int) = apply { pickerView.density = density }

    fun showAlphaSlider(showAlpha: Boolean) = apply { alphaSliderEnabled = showAlpha }

    fun setPositiveButton(text: CharSequence, listener: ColorPickerClickListener) = apply {
        // Here allColors holds only the picked colour, while QuadFlask's builder passes the
        // picker's whole array of colour slots, where unset slots are null.
        builder.setPositiveButton(text) { dialog, _ ->
            listener.onClick(dialog, pickerView.selectedColor, arrayOf(pickerView.selectedColor))
        }
    }

    fun setNegativeButton(text: CharSequence, listener: DialogInterface.OnClickListener) = apply {
        builder.setNegativeButton(text, listener)
    }

    fun build(): AlertDialog {
        val layout = LinearLayout(builder.context)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(pickerView)
        lightnessSlider.max = 100
        lightnessSlider.progress = (pickerView.lightness * 100).toInt()
        lightnessSlider.setOnSeekBarChangeListener(slider { pickerView.lightness = it / 100f })
        layout.addView(lightnessSlider)
        if (alphaSliderEnabled) {
            alphaSlider.max = 255
            alphaSlider.progress = pickerView.alphaValue
            alphaSlider.setOnSeekBarChangeListener(slider { pickerView.alphaValue = it })
            layout.addView(alphaSlider)
        }
        builder.setView(layout)
        return builder.create()
    }

    private fun slider(onChange: (Int) -> Unit) = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) = onChange(progress)
        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }
}
