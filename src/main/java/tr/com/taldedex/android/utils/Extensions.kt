package tr.com.taldedex.android.utils

import android.view.View
import java.util.Locale

/**
 * GONE also frees the view's layout space; hide is the opposite of show.
 */
fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

/** Alan ve litre değerlerini iki ondalık haneyle yazar */
fun Double.format(): String = String.format(Locale.US, "%.2f", this)

fun String.formatPrice(): String? = ViewUtils.formatPrice(this)
