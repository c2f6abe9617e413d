/*
 * Stand-in for com.synnapps:carouselview's CarouselView (no registry serves the library), with
 * only the members the app calls: a ViewPager of ImageViews filled by an ImageListener, one page
 * per pageCount, that moves itself on every 3500 ms as the library does by default and wraps to
 * the first page after the last.
 */
package com.synnapps.carouselview

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

class CarouselView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val pager = ViewPager(context)
    private var imageListener: ImageListener? = null
    private val handler = Handler(Looper.getMainLooper())
    private val slide = object : Runnable {
        override fun run() {
            if (pageCount > 0) pager.setCurrentItem((pager.currentItem + 1) % pageCount, true)
            handler.postDelayed(this, SLIDE_INTERVAL)
        }
    }

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    var pageCount: Int = 0
        set(value) {
            field = value
            pager.adapter = Pages()
            handler.removeCallbacks(slide)
            handler.postDelayed(slide, SLIDE_INTERVAL)
        }

    var currentItem: Int
        get() = pager.currentItem
        set(value) { pager.currentItem = value }

    fun setImageListener(listener: ImageListener) {
        imageListener = listener
    }

    fun addOnPageChangeListener(listener: ViewPager.OnPageChangeListener) = pager.addOnPageChangeListener(listener)

    override fun onDetachedFromWindow() {
        handler.removeCallbacks(slide)
        super.onDetachedFromWindow()
    }

    private inner class Pages : PagerAdapter() {
        override fun getCount() = pageCount

        override fun isViewFromObject(view: View, item: Any) = view === item

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val image = ImageView(context)
            imageListener?.setImageForPosition(position, image)
            container.addView(image)
            return image
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
    }

    companion object {
        private const val SLIDE_INTERVAL = 3500L
    }
}
