/*
 * Shows campaigns in two stacked sections, active and past, filled by a KampanyalarPresenter.
 * onViewReady creates the presenter and starts the fetch. The presenter then calls either
 * showResult or showError, and releaseResources disposes it when the fragment lets go of its view.
 * showResult adds one CampaignItemView per campaign to the container that matches its isGecmis
 * flag. Afterwards it collapses any section that received nothing. showError collapses both
 * sections and shows the no-active-campaign text.
 */
package tr.com.taldedex.android.ui.kampanyalar

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import tr.com.taldedex.android.R
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.mvp.BaseFragment
import tr.com.taldedex.android.mvp.MvpView
import tr.com.taldedex.android.view.item.CampaignItemView

class KampanyalarFragment : BaseFragment(), MvpView<KampanyalarModel> {

    /**
     * This is set only in onViewReady, so releaseResources must not run before it or the lateinit
     * access throws.
     */
    private lateinit var mKampanyalarPresenter: KampanyalarPresenter

    override fun getLayoutId(): Int = R.layout.fragment_kampanyalar

    override fun onViewReady() {
        mKampanyalarPresenter = KampanyalarPresenter(this)
        mKampanyalarPresenter.initialize()
    }

    override fun releaseResources() {
        mKampanyalarPresenter.dispose()
    }

    override fun showResult(data: KampanyalarModel) {

        var aktifVar = false
        var gecmisVar = false

        // Each view is inserted at index 0, so sections show campaigns in reverse list order: A,
        // B, C appear as C, B, A. With empty data, both flags stay false and both sections
        // collapse.
        data.data.forEach {
            if(!it.isGecmis) {
                val view = CampaignItemView(activity)
                view.bind(it)
                requireView()
                    .findViewById<LinearLayout>(ViewIds.aktifKampanyalarContainer)
                    .addView(view, 0)
                aktifVar = true
            } else {
                val view = CampaignItemView(activity)
                view.bind(it)
                requireView()
                    .findViewById<LinearLayout>(ViewIds.gecmisKampanyalarContainer)
                    .addView(view, 0)
                gecmisVar = true
            }
        }

        // An empty active section is replaced by the aktifKampanyaYok message.
        if(!aktifVar) {
            requireView().findViewById<LinearLayout>(ViewIds.aktifKampanyalarContainer).visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.aktifKampanyaYok).visibility = View.VISIBLE
        }

        // An empty past section disappears together with its label and shows no placeholder text.
        if(!gecmisVar) {
            requireView().findViewById<LinearLayout>(ViewIds.gecmisKampanyalarContainer).visibility = View.GONE
            requireView().findViewById<FrameLayout>(ViewIds.gecmisKampanyalarLabel).visibility = View.GONE
        }

    }

    /**
     * On failure the screen looks the same as a result with no campaigns at all.
     */
    override fun showError(message: String) {
        showToast(message)
        requireView().findViewById<LinearLayout>(ViewIds.gecmisKampanyalarContainer).visibility = View.GONE
        requireView().findViewById<FrameLayout>(ViewIds.gecmisKampanyalarLabel).visibility = View.GONE
        requireView().findViewById<LinearLayout>(ViewIds.aktifKampanyalarContainer).visibility = View.GONE
        requireView().findViewById<TextView>(ViewIds.aktifKampanyaYok).visibility = View.VISIBLE
    }

    companion object {
        fun newInstance() = KampanyalarFragment()
    }

}
