/*
 * Stand-in for com.synnapps:carouselview's ImageListener (no registry serves the library): the
 * carousel asks it to fill the ImageView of each page.
 */
package com.synnapps.carouselview

import android.widget.ImageView

fun interface ImageListener {
    fun setImageForPosition(position: Int, imageView: ImageView)
}
