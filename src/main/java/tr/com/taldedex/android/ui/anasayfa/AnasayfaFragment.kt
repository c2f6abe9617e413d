/*
 * Builds the home screen: it shows a loading view, then fills a banner carousel with clickable
 * indicator dots and four product and campaign lists from an AnasayfaModel. The model comes from a
 * static cache or, on first use, from the presenter through showResult or showError. Once the
 * lists are drawn, a logged-in user's usable points are fetched, summed and shown, and the text is
 * written back into the cached model. The companion object holds the cache, the slider list and
 * the pendingRefresh flag for every instance, and newInstance hands back one fragment stored by
 * BaseDrawerActivity. onResume and EventBus session events switch between the logged-in and guest
 * button rows.
 */
package tr.com.taldedex.android.ui.anasayfa

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.synnapps.carouselview.CarouselView
import com.synnapps.carouselview.ImageListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import tr.com.taldedex.android.R
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.mvp.BaseFragment
import tr.com.taldedex.android.mvp.BasePresenter
import tr.com.taldedex.android.mvp.BaseDrawerActivity
import tr.com.taldedex.android.mvp.MvpView
import tr.com.taldedex.android.view.item.CampaignView
import tr.com.taldedex.android.view.item.IndicatorView
import tr.com.taldedex.android.view.item.ProductItemView
import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.common.SessionManager
import tr.com.taldedex.android.data.events.SessionChangedEvent
import tr.com.taldedex.android.data.network.NetworkApi
import tr.com.taldedex.android.data.network.model.PuanVeCeklerim
import tr.com.taldedex.android.data.network.model.SliderModel
import tr.com.taldedex.android.ui.alisveris.AlisverisActivity
import tr.com.taldedex.android.ui.enYakinTaldedex.EnYakinTaldedexActivity
import tr.com.taldedex.android.ui.main.MainActivity
import tr.com.taldedex.android.ui.taldedexKart.TekzenkartActivity
import tr.com.taldedex.android.ui.uyelik.girisYap.GirisYapActivity
import tr.com.taldedex.android.ui.uyelik.puanVeCeklerim.PuanVeCeklerimFragment
import tr.com.taldedex.android.utils.ViewUtils

/**
 * Implementing MvpView<AnasayfaModel> lets the presenter deliver its result through showResult or
 * showError.
 */
class AnasayfaFragment : BaseFragment(), MvpView<AnasayfaModel> {

    /**
     * A new presenter is made on each onViewReady, and releaseResources and the points requests
     * reach it through safe calls, so before the first onViewReady they do nothing.
     */
    private var presenter: BasePresenter<AnasayfaModel>? = null
    /**
     * Set in onAttach by casting the context, and used only by the points button to switch
     * fragments.
     */
    private var mainActivity: MainActivity? = null

    override fun onViewReady() {
        // The flag lives in the companion object and is public, so any code can request the popup;
        // clearing it first makes one request lead to one loadPopup call.
        if (pendingRefresh) {
            pendingRefresh = false
            (activity as MainActivity).loadPopup()
        }

        // The data view stays hidden until the last step of showResult. showError only hides the
        // loading view, so after an error neither view is visible.
        requireView().findViewById<LinearLayout>(ViewIds.dataView).visibility = View.GONE
        requireView().findViewById<FrameLayout>(ViewIds.loadingView).visibility = View.VISIBLE

        // The cache lives in the companion object, so it outlives this fragment instance; a
        // reopened home screen renders from it without a new home request.
        presenter = AnasayfaPresenter(this)
        if (cachedData != null) {
            showResult(cachedData!!)
        } else {
            // Only the uncached path calls initialize; a cached model is drawn at once.
            presenter?.initialize()
        }

        // If there are no app settings, the label gets null, which a TextView shows as empty.
        requireView().findViewById<TextView>(ViewIds.enYakinTaldedexLabel).text = SessionManager.getAppSettings()?.enYakinTaldedexLabel

    }

    override fun showError(message: String) {
        showToast(message)
        requireView().findViewById<FrameLayout>(ViewIds.loadingView).visibility = View.GONE
    }

    /**
     * Only the first delivered model is stored, and nothing in this class sets the cache back to
     * null. Every later render in the same process reads that first model's lists.
     */
    override fun showResult(data: AnasayfaModel) {

        // Cache data if not cached
        if (cachedData == null) {
            cachedData = data
        }

        // The cache is filled before this check, so a detached fragment still keeps the data for
        // its next view.
        if (isDetached) return

        /* Carousel */
        if (!data.sliderModels.isNullOrEmpty()) {
            requireView().findViewById<FrameLayout>(ViewIds.carouselLayout)?.let { ViewUtils.show(it) }

            // The list is replaced before the listener and pageCount are set, because the carousel
            // asks imageListener for each page's image by index into this list.
            sliderItems = ArrayList()
            sliderItems.addAll(data.sliderModels)

            requireView().findViewById<CarouselView>(ViewIds.taldedex_banner).setImageListener(imageListener)
            requireView().findViewById<CarouselView>(ViewIds.taldedex_banner).pageCount = sliderItems.size

            // There is one dot per slide, and tapping dot i jumps the carousel to page i. For
            // example, 3 slides give dots 0, 1 and 2.
            for (i in 0 until sliderItems.size) {
                val view = IndicatorView(activity)
                view.apply { setOnClickListener { requireView().findViewById<CarouselView>(ViewIds.taldedex_banner).currentItem = i } }
                requireView().findViewById<LinearLayout>(ViewIds.indicatorContainer)?.addView(view)
            }

            // The carousel starts on page 0, so the first dot is highlighted to match.
            if (requireView().findViewById<LinearLayout>(ViewIds.indicatorContainer) != null) {
                (requireView().findViewById<LinearLayout>(ViewIds.indicatorContainer).getChildAt(0) as? IndicatorView)?.showOrangeIndicator()
            }
            requireView().findViewById<CarouselView>(ViewIds.taldedex_banner).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                // Every dot is reset to accent, then only the selected one turns orange. Moving to
                // page 2 of 3 leaves dots 0 and 1 accent and dot 2 orange.
                override fun onPageSelected(i: Int) {
                    if (requireView().findViewById<LinearLayout>(ViewIds.indicatorContainer) != null) {
                        for (x in 0 until requireView().findViewById<LinearLayout>(ViewIds.indicatorContainer).childCount) {
                            (requireView().findViewById<LinearLayout?>(ViewIds.indicatorContainer)?.getChildAt(x) as? IndicatorView)?.showAccentIndicator()
                        }
                    }

                    (requireView().findViewById<LinearLayout?>(ViewIds.indicatorContainer)?.getChildAt(i) as? IndicatorView)?.showOrangeIndicator()
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
        } else {
            // A null or empty slider list hides the whole carousel block.
            requireView().findViewById<FrameLayout>(ViewIds.carouselLayout).visibility = View.GONE
        }

        /* Günün Fırsatları */
        if (!data.gununFirsatlari.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(ViewIds.gununFirsatlariLayout).visibility = View.VISIBLE

            // Deals are appended in list order, one ProductItemView each.
            for (urun in data.gununFirsatlari) {
                val view = ProductItemView(activity)
                view.bind(urun)
                requireView().findViewById<LinearLayout>(ViewIds.gununFirsatlariContainer).addView(view)
            }
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.gununFirsatlariLayout).visibility = View.GONE
        }

        /* Sizin için seçtiklerimiz */
        if (!data.sizinIcinSectiklerimiz.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(ViewIds.sizinIcinSectiklerimizLayout).visibility = View.VISIBLE
            data.sizinIcinSectiklerimiz.forEach {
                // Each item is inserted at index 0, so the list shows in reverse: [A, B, C]
                // appears as C, B, A.
                requireView().findViewById<LinearLayout>(ViewIds.sizinIcinSectiklerimizContainer).addView(ProductItemView(activity).apply { bind(it) }, 0)
            }
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.sizinIcinSectiklerimizLayout).visibility = View.GONE
        }

        /* Kampanyalar */
        if (!data.kampanyalar.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(ViewIds.kampanyalarLayout).visibility = View.VISIBLE

            // Campaigns are appended in list order, one CampaignView each.
            for (kampanya in data.kampanyalar) {
                val view = CampaignView(activity)
                view.bindCampaign(kampanya)
                requireView().findViewById<LinearLayout>(ViewIds.kampanyalarContainer).addView(view)
            }
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.kampanyalarLayout).visibility = View.GONE
        }

        /* Yıldızlı Ürünler */
        if (!data.yildizliUrunler.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(ViewIds.yildizliUrunlerLayout).visibility = View.VISIBLE
            // Starred products are appended in list order, like the daily deals.
            for (urun in data.yildizliUrunler) {
                requireView().findViewById<LinearLayout>(ViewIds.yildizliUrunlerContainer)
                        .addView(ProductItemView(activity).apply { bind(urun) })
            }
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.yildizliUrunlerLayout).visibility = View.GONE
        }

        /* NOT LOGGEDIN */
        requireView().findViewById<FrameLayout>(ViewIds.enYakinTaldedex_notLoggedIn).setOnClickListener {
            // Both location tiles open EnYakinTaldedexActivity with no extras.
            val intent = Intent(activity, EnYakinTaldedexActivity::class.java)
            activity!!.startActivity(intent)
        }

        /* LOGGEDIN */
        requireView().findViewById<FrameLayout>(ViewIds.enYakinTaldedex_loggedIn).setOnClickListener {
            val intent = Intent(activity, EnYakinTaldedexActivity::class.java)
            activity!!.startActivity(intent)
        }

        // The text is read from the cached model, not from data, so a points text worked out on an
        // earlier visit shows at once while a new fetch runs.
        if (!getCachedData()?.puanText.isNullOrEmpty()) {
            requireView().findViewById<TextView>(ViewIds.puanIndicatorTextView).text = getCachedData()!!.puanText
        }

        /* PUAN */
        requireView().findViewById<FrameLayout>(ViewIds.puanIndicatorButton).setOnClickListener {
            // The points fragment is shown through the host activity under the tag
            // "puanveceklerim".
            mainActivity!!.showFragment(PuanVeCeklerimFragment.newInstance(), "puanveceklerim")
        }

        /* Giriş Yap Button */
        requireView().findViewById<FrameLayout>(ViewIds.anasayfa_girisyap).setOnClickListener { activity!!.startActivity(Intent(activity, GirisYapActivity::class.java)) }

        // Logged in
        if (SessionManager.getAccount() != null) {
            // A non-null account from SessionManager counts as logged in.
            requireView().findViewById<LinearLayout>(ViewIds.notLoggedInButtons).visibility = View.GONE
            requireView().findViewById<LinearLayout>(ViewIds.loggedInButtons).visibility = View.VISIBLE
            // The request is tracked by the presenter's disposables, so releaseResources can
            // cancel it.
            presenter?.getCompositeDisposable()?.add(NetworkApi.fetchPuanVeCeklerim(object : ApiCallback<PuanVeCeklerim> {
                @SuppressLint("SetTextI18n")
                override fun onError(message: String) {
                    // On failure a fixed zero-points text is shown and also stored in the cache,
                    // so the next render shows it as well.
                    requireView().findViewById<TextView>(ViewIds.puanIndicatorTextView).text = "0.0 TL'lik Puanınız var!"
                    getCachedData()?.let { it.puanText = "0.0 TL'lik Puanınız var!" }
                }

                override fun onSuccess(data: PuanVeCeklerim) {
                    var totalPoints = 0.0
                    // Null entries and a null list are skipped. Usable points of 12.5, null and
                    // 7.5 add up to 20.0, whose string "20.0" goes to formatPrice and then has
                    // every dot replaced by a comma.
                    data.puanlar?.forEach { if (it.kullanilabilirPuan != null) totalPoints += it.kullanilabilirPuan }
                    // The card screen gets the amount followed by " TL" only, without the sentence
                    // used on the home screen.
                    TekzenkartActivity.setPoints("${ViewUtils.formatPrice(totalPoints.toString())?.replace(".", ",")} TL")
                    val result = "${ViewUtils.formatPrice(totalPoints.toString())?.replace(".", ",")} TL'lik Puanınız var!"
                    if (getCachedData() != null) {
                        getCachedData()!!.puanText = result
                    }
                    // The label is read back from the cache rather than from result, so the cache
                    // and the label always show the same text.
                    requireView().findViewById<TextView>(ViewIds.puanIndicatorTextView).text = getCachedData()?.puanText
                }
            }))

        } else {
            requireView().findViewById<LinearLayout>(ViewIds.notLoggedInButtons).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(ViewIds.loggedInButtons).visibility = View.GONE
        }

        // Hide loading, show data view
        requireView().findViewById<FrameLayout>(ViewIds.loadingView).visibility = View.GONE
        requireView().findViewById<LinearLayout>(ViewIds.dataView).visibility = View.VISIBLE
    }

    private val imageListener: ImageListener = object : ImageListener {
        // The carousel calls this for each page position. The image is fitted centered, and the
        // logo shows as a placeholder while Glide loads.
        override fun setImageForPosition(position: Int, imageView: ImageView) {

            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            var imageUrl = sliderItems[position].resimUrl
            if (imageUrl.startsWith("//")) {
                imageUrl = "https:$imageUrl"
            }
            Glide.with(activity!!)
                    .load(imageUrl).apply(RequestOptions().placeholder(R.drawable.tekzenlogo))
                    .into(imageView)
            imageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    var url = sliderItems[position].url
                    // A link that does not contain the store's host name is treated as a path and
                    // gets the store's base address in front. The result goes to AlisverisActivity
                    // as the "url" extra.
                    if (!url.contains("store.example")) {

                        url = "https://www.store.example$url"
                    }
                    val intent = Intent(activity!!, AlisverisActivity::class.java)
                    intent.putExtra("url", url)
                    activity!!.startActivity(intent)
                }
            })
        }
    }

    override fun onPause() {
        // EventBus throws if the same subscriber registers twice, so both calls check registration
        // first.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Session events sent while the fragment was paused were missed, so the current state is
        // replayed here. When logged in, this also starts a points fetch.
        onSessionChangedEvent(SessionChangedEvent(SessionManager.getAccount() != null))
    }

    /**
     * With the default thread mode, the handler runs on whatever thread posted the event.
     */
    @Subscribe
    fun onSessionChangedEvent(event: SessionChangedEvent) {
        if (event.isLoggedIn) {
            requireView().findViewById<LinearLayout>(ViewIds.notLoggedInButtons).visibility = View.GONE
            requireView().findViewById<LinearLayout>(ViewIds.loggedInButtons).visibility = View.VISIBLE

            presenter?.getCompositeDisposable()?.add(NetworkApi.fetchPuanVeCeklerim(object : ApiCallback<PuanVeCeklerim> {
                @SuppressLint("SetTextI18n")
                override fun onError(message: String) {
                    requireView().findViewById<TextView>(ViewIds.puanIndicatorTextView).text = "0.0 TL'lik Puanınız var!"
                    getCachedData()?.let { it.puanText = "0.0 TL'lik Puanınız var!" }
                }

                override fun onSuccess(data: PuanVeCeklerim) {
                    var totalPoints = 0.0
                    data.puanlar?.forEach { if (it.kullanilabilirPuan != null) totalPoints += it.kullanilabilirPuan }
                    TekzenkartActivity.setPoints("${ViewUtils.formatPrice(totalPoints.toString())?.replace(".", ",")} TL")
                    val result = "${ViewUtils.formatPrice(totalPoints.toString())?.replace(".", ",")} TL'lik Puanınız var!"
                    if (getCachedData() != null) {
                        getCachedData()!!.puanText = result
                    }
                    requireView().findViewById<TextView>(ViewIds.puanIndicatorTextView).text = getCachedData()?.puanText
                }
            }))

        } else {
            requireView().findViewById<LinearLayout>(ViewIds.notLoggedInButtons).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(ViewIds.loggedInButtons).visibility = View.GONE
        }
    }

    override fun releaseResources() {
        // Disposes the presenter made by the latest onViewReady, which also cancels the points
        // requests added to its disposables.
        presenter?.dispose()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_anasayfa
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the host activity is not a MainActivity.
        mainActivity = context as MainActivity
    }

    override fun onDetach() {
        super.onDetach()
        // The stored instance outlives its activity, so it lets go of it here.
        mainActivity = null
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * These values belong to the class rather than an instance, so they last across view and
     * fragment recreation for as long as the process runs.
     */
    companion object {
        private var cachedData: AnasayfaModel? = null
        /**
         * Replaced with the current model's sliders on each carousel render. getSliderItems
         * returns this same list object, not a copy.
         */
        private var sliderItems = ArrayList<SliderModel>()
        /**
         * Set by other code to ask for a popup, and cleared by the next onViewReady.
         */
        var pendingRefresh = false

        fun getCachedData(): AnasayfaModel? {
            return cachedData
        }

        fun getSliderItems(): ArrayList<SliderModel> {
            return sliderItems
        }

        fun newInstance(): AnasayfaFragment {
            // The first call creates the fragment and stores it in BaseDrawerActivity. Every later
            // call returns that stored instance, so navigation reuses one fragment object.
            if (BaseDrawerActivity.getHomeFragment() == null) {
                BaseDrawerActivity.setHomeFragment(AnasayfaFragment())
            }
            return BaseDrawerActivity.getHomeFragment()!!
        }
    }
}
