/*
 * Stand-in for QuadFlask's colour picker (com.flask.colorpicker, Apache-2.0), which no registry
 * serves here: the positive button's listener, given the picked colour and the picker's colours.
 */
package com.flask.colorpicker.builder

import android.content.DialogInterface

interface ColorPickerClickListener {
    fun onClick(d: DialogInterface, lastSelectedColor: Int, allColors: Array<Int?>)
}
