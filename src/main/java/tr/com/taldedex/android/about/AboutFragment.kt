/*
 * Fetches a list of about-screen images over the network and shows them in a carousel, one page
 * per list item. onViewReady starts the request and adds its disposable to a shared
 * CompositeDisposable. On success, the carousel's page count is set to the list size, and the
 * image listener loads each item's image by position through Glide. On the onboarding gate's first
 * showing, selecting the last page posts routeToHomeRunnable on the handler with a 2500 ms delay,
 * which then swaps the home fragment into MainActivity. releaseResources removes that pending
 * runnable and disposes the request.
 */
package tr.com.taldedex.android.about

import android.os.Handler
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.synnapps.carouselview.CarouselView
import com.synnapps.carouselview.ImageListener
import androidx.viewpager.widget.ViewPager
import io.reactivex.disposables.CompositeDisposable
import tr.com.taldedex.android.R
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.core.localcache.LocalCache
import tr.com.taldedex.android.data.network.NetworkApi
import tr.com.taldedex.android.data.network.model.UygulamaHakkindaModel
import tr.com.taldedex.android.mvp.BaseDrawerActivity
import tr.com.taldedex.android.mvp.BaseFragment
import tr.com.taldedex.android.ui.anasayfa.AnasayfaFragment
import tr.com.taldedex.android.ui.main.MainActivity

class AboutFragment : BaseFragment() {
    companion object {
        fun newInstance(): AboutFragment = AboutFragment()
    }

    private val disposables = CompositeDisposable()
    /**
     * Kept as a field so releaseResources can cancel the same delayed callback that onPageSelected
     * posts.
     */
    private val handler = Handler()
    /**
     * A single instance is kept because removeCallbacks only matches the exact Runnable passed to
     * postDelayed, and a fresh wrapper would never be removed.
     */
    private val routeToHomeRunnable = FunctionRunnable(::routeToHome)

    override fun getLayoutId(): Int {
        return R.layout.fragment_uygulamahakkinda
    }

    override fun releaseResources() {
        handler.removeCallbacks(routeToHomeRunnable)
        // Once disposed, a CompositeDisposable also disposes anything added to it later, so this
        // fragment instance cannot restart the request.
        disposables.dispose()
    }

    override fun onViewReady() {
        disposables.add(
            NetworkApi.fetchUygulamaHakkinda(object :
                ApiCallback<List<UygulamaHakkindaModel>> {
                override fun onSuccess(data: List<UygulamaHakkindaModel>) {
                    val imageListener = ImageListener { position, imageView ->
                        imageView.scaleType = ImageView.ScaleType.FIT_XY
                        // The carousel asks for positions 0 to pageCount-1, and pageCount is set
                        // to data.size below, so data[position] stays in range.
                        Glide.with(activity!!)
                            .load("https://mobile.store.example/media/about/" + data[position].url!!)
                            .into(imageView)
                    }
                    val carouselView = view!!.findViewById<CarouselView>(ViewIds.carouselView)
                    carouselView.setImageListener(imageListener)
                    carouselView.pageCount = data.size
                    // Only the first showing (the onboarding gate) marks home for refresh, consumes
                    // the gate and arms the auto-navigation.
                    if (LocalCache.shouldShowAbout()) {
                        AnasayfaFragment.pendingRefresh = true
                        LocalCache.setAboutShown()
                        // Reaching the last page moves on to the home screen after a short delay
                        carouselView.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                            override fun onPageScrollStateChanged(state: Int) {}
                            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                            override fun onPageSelected(position: Int) {
                                // With 4 images the last page is position 3. With an empty list,
                                // data.size - 1 is -1, which no page matches, so nothing is
                                // posted.
                                if (position == data.size - 1) {
                                    handler.postDelayed(
                                        routeToHomeRunnable,
                                        2500
                                    )
                                }
                            }
                        })
                    }
                }

                override fun onError(message: String) {
                    // On failure only a toast is shown, and the carousel is left without a
                    // listener or page count.
                    showToast(message)
                }
            })
        )
    }

    private fun routeToHome() {
        // If the fragment was detached before the delay ran, nothing happens. The cast requires
        // the host activity to be a MainActivity.
        if (activity != null) {
            (activity as MainActivity).showFragment(
                BaseDrawerActivity.getHomeFragment()!!,
                "anasayfa"
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
