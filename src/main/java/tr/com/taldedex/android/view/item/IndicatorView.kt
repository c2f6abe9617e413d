/*
 * Shows a single colored card from the custom_indicator layout and fills its indicatorCard image
 * with either the orange or the accent color on demand. Each call builds a new ColorDrawable and
 * replaces the previous one, so the last method called decides the color. Until one of them is
 * called, the layout's own content shows.
 */
package tr.com.taldedex.android.view.item

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat

import tr.com.taldedex.android.R
import tr.com.taldedex.android.ViewIds

class IndicatorView @JvmOverloads constructor(
    context: Context?
) : FrameLayout(context!!) {

    init {
        inflate(getContext(), R.layout.custom_indicator, this)
    }

    fun showOrangeIndicator() {
        val ivIndicatorCard =
            findViewById<ImageView>(ViewIds.indicatorCard)
        ivIndicatorCard.setImageDrawable(
            ColorDrawable(
                ContextCompat.getColor(
                    context,
                    R.color.taldedexOrange
                )
            )
        )
    }

    fun showAccentIndicator() {
        val ivIndicatorCard =
            findViewById<ImageView>(ViewIds.indicatorCard)
        ivIndicatorCard.setImageDrawable(
            ColorDrawable(
                ContextCompat.getColor(
                    context,
                    R.color.colorAccent
                )
            )
        )
    }
}
