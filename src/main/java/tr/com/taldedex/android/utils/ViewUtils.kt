package tr.com.taldedex.android.utils

import android.graphics.Paint
import android.view.View
import android.widget.TextView
import java.util.Locale

/** Görünümleri gösterme, gizleme ve fiyat biçimleme yardımcıları */
object ViewUtils {
    fun show(view: View) = view.show()

    fun hide(view: View) = view.hide()

    /** "1234.5" ya da 1234.5 fiyatını iki haneli "1234.50" biçimine getirir; sayı değilse null */
    fun formatPrice(price: String): String? = price.toDoubleOrNull()?.let { String.format(Locale.US, "%.2f", it) }

    /**
     * Goes through toString: 1234.5 → "1234.5" → "1234.50".
     */
    fun formatPrice(price: Double): String? = formatPrice(price.toString())

    /**
     * A missing price counts as 0.0.
     */
    fun priceValue(price: Double?): Double = price ?: 0.0

    /** Bağlantı gibi davranan görünümü belirginleştirir: yazıların altı çizilir */
    fun applyStyle(view: View) {
        view.isClickable = true
        if (view is TextView) view.paintFlags = view.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    fun disable(view: TextView) {
        view.isEnabled = false
        // Half alpha shows the disabled state.
        view.alpha = 0.5f
    }
}
