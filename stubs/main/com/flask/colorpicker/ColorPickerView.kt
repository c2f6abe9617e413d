/*
 * Stand-in for QuadFlask's colour picker (com.flask.colorpicker, Apache-2.0), which no registry
 * serves here. Only the members the app calls: a colour wheel of dots in `density` rings (hue by
 * angle, saturation by distance from the centre), a lightness value and an alpha value set by the
 * builder's sliders, and the colour picked by touch.
 */
package com.flask.colorpicker

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View

class ColorPickerView(context: Context) : View(context) {

    enum class WHEEL_TYPE { FLOWER, CIRCLE }

    var wheelType = WHEEL_TYPE.FLOWER
    var density = 10
    /** Seçilen noktanın tonu ve doygunluğu, ışıklık (value) ve saydamlık */
    private val hsv = floatArrayOf(0f, 0f, 1f)
    private var alpha = 255
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    val selectedColor: Int get() = Color.HSVToColor(alpha, hsv)

    fun setInitialColor(color: Int) {
        Color.colorToHSV(color, hsv)
        alpha = Color.alpha(color)
        invalidate()
    }

    var lightness: Float
        get() = hsv[2]
        set(value) { hsv[2] = value; invalidate() }

    var alphaValue: Int
        get() = alpha
        set(value) { alpha = value; invalidate() }

    /** Teker üzerindeki noktalar: x, y, ton, doygunluk */
    private fun dots(): List<FloatArray> {
        val list = ArrayList<FloatArray>()
        val dotRadius = dotRadius()
        val maxRadius = width / 2f - dotRadius
        for (ring in 0 until density) {
            val saturation = ring / (density - 1f).coerceAtLeast(1f)
            val radius = maxRadius * saturation
            val count = if (ring == 0) 1 else maxOf(6, (2 * Math.PI * radius / (dotRadius * 2.4f)).toInt())
            for (i in 0 until count) {
                val hue = 360f * i / count
                val rad = Math.toRadians(hue.toDouble())
                list.add(floatArrayOf(width / 2f + radius * Math.cos(rad).toFloat(), height / 2f + radius * Math.sin(rad).toFloat(), hue, saturation))
            }
        }
        return list
    }

    private fun dotRadius() = width / 2f / (density * 2.4f)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(size, size)
    }

    override fun onDraw(canvas: Canvas) {
        val dotRadius = dotRadius()
        var selected: FloatArray? = null
        for (dot in dots()) {
            paint.style = Paint.Style.FILL
            paint.color = Color.HSVToColor(alpha, floatArrayOf(dot[2], dot[3], hsv[2]))
            val radius = if (wheelType == WHEEL_TYPE.FLOWER) dotRadius * (0.6f + 0.4f * dot[3]) else dotRadius
            canvas.drawCircle(dot[0], dot[1], radius, paint)
            if (selected == null || distance(dot) < distance(selected)) selected = dot
        }
        if (selected != null) {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = dotRadius / 3
            paint.color = Color.BLACK
            canvas.drawCircle(selected[0], selected[1], dotRadius * 1.2f, paint)
        }
    }

    /** Noktanın seçili renkten uzaklığı (ton ve doygunluk düzleminde) */
    private fun distance(dot: FloatArray): Float {
        val a = Math.toRadians(dot[2].toDouble())
        val b = Math.toRadians(hsv[0].toDouble())
        val dx = dot[3] * Math.cos(a) - hsv[1] * Math.cos(b)
        val dy = dot[3] * Math.sin(a) - hsv[1] * Math.sin(b)
        return (dx * dx + dy * dy).toFloat()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val nearest = dots().minByOrNull { (it[0] - event.x) * (it[0] - event.x) + (it[1] - event.y) * (it[1] - event.y) } ?: return true
        hsv[0] = nearest[2]
        hsv[1] = nearest[3]
        invalidate()
        return true
    }
}
