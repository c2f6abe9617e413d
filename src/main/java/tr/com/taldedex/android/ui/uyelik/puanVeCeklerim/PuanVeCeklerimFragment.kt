/*
 * Shows the member's points and coupon/check lists, loaded again by a presenter on every resume.
 * onViewReady creates the presenter, and onResume shows the loading overlay and calls initialize.
 * The presenter answers through showResult or showError, and both hide the overlay and decide
 * which empty-state labels are visible. releaseResources disposes the presenter, so the presenter
 * must have been created in onViewReady before onResume or releaseResources runs.
 */
package tr.com.taldedex.android.ui.uyelik.puanVeCeklerim

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import tr.com.taldedex.android.R
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.view.item.CouponCheckItemView
import tr.com.taldedex.android.view.item.PointsItemView
import tr.com.taldedex.android.mvp.BaseFragment
import tr.com.taldedex.android.mvp.MvpView
import tr.com.taldedex.android.common.SessionManager
import tr.com.taldedex.android.utils.hide
import tr.com.taldedex.android.utils.show

class PuanVeCeklerimFragment : BaseFragment(), MvpView<PuanVeCeklerimModel> {

    companion object {
        fun newInstance(): PuanVeCeklerimFragment {
            return PuanVeCeklerimFragment()
        }
    }

    /**
     * Assigned only in onViewReady; reading it earlier throws UninitializedPropertyAccessException
     * because it is lateinit.
     */
    private lateinit var mPuanVeCeklerimPresenter: PuanVeCeklerimPresenter


    override fun getLayoutId() = R.layout.fragment_puanveceklerim
    override fun releaseResources() {

        mPuanVeCeklerimPresenter.dispose()
    }

    override fun onViewReady() {

        mPuanVeCeklerimPresenter = PuanVeCeklerimPresenter(this)
    }

    // Looks up a view inside the fragment's root view
    private fun <T : View> findViewById(id: Int): T = view!!.findViewById(id)

    override fun showResult(data: PuanVeCeklerimModel) {

        // Both containers are cleared first because every resume reloads the data; without this,
        // items from earlier loads would pile up.
        findViewById<LinearLayout>(ViewIds.kuponCekContainer).removeAllViews()
        findViewById<LinearLayout>(ViewIds.puanlarimContainer).removeAllViews()

        data.ceklerKuponlar.forEach {

            val itemCoupon = CouponCheckItemView(activity)
            itemCoupon.bind(it)

            // Inserting at index 0 reverses the order: for the list [A, B, C] the container shows
            // C, B, A. The points list below works the same way.
            findViewById<LinearLayout>(ViewIds.kuponCekContainer).addView(itemCoupon, 0)
        }

        data.puanlar.forEach {

            val pointsView  = PointsItemView(activity)
            pointsView.bind(it)

            findViewById<LinearLayout>(ViewIds.puanlarimContainer).addView(pointsView, 0)
        }

        // The empty labels are hidden again when data arrives, since an earlier empty or failed
        // load may have shown them.
        if (data.ceklerKuponlar.isEmpty()) {
            findViewById<TextView>(ViewIds.kuponCekYok).visibility = View.VISIBLE

        } else findViewById<TextView>(ViewIds.kuponCekYok).hide()
        if(data.puanlar.isEmpty()) {
            findViewById<TextView>(ViewIds.puanYok).show()
            findViewById<TextView>(ViewIds.puanAciklamaText).hide()
        }else{
            findViewById<TextView>(ViewIds.puanYok).hide()
            // The explanation label takes its text from the app settings; when the settings are
            // null, the label is given null text and shows nothing.
            findViewById<TextView>(ViewIds.puanAciklamaText).text = SessionManager.getAppSettings()?.puanGecerlilikLabel
            findViewById<TextView>(ViewIds.puanAciklamaText).show()
        }

        // Hides the overlay that onResume showed.
        findViewById<FrameLayout>(ViewIds.loadingView).hide()
    }


    /**
     * Unlike showResult, this does not clear the containers, so items from an earlier successful
     * load stay on screen under the empty labels.
     */
    override fun showError(message: String) {

        showToast(message)

        findViewById<FrameLayout>(ViewIds.loadingView).visibility = View.GONE
        findViewById<TextView>(ViewIds.kuponCekYok).visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.puanYok).visibility = View.VISIBLE
    }

    override fun onResume() {

        super.onResume()
        // The overlay is shown before the request starts so it covers the whole fetch; each resume
        // starts a new request.
        findViewById<FrameLayout>(ViewIds.loadingView).visibility = View.VISIBLE
        mPuanVeCeklerimPresenter.initialize()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
