/*
 * Shows the member's favorite products in a three-column grid and handles opening and deleting
 * them. Every onResume shows the loading view and asks the presenter to fetch the list. The
 * presenter then calls either showResult or showError, and both of those hide the loading view.
 * showResult builds a new adapter over the fetched list, and the fragment keeps that same list, so
 * removing an item from it changes what the adapter shows. Because the fragment is the
 * FavoriListener, adapter taps come back here. Delete requests are registered on the presenter's
 * composite disposable, so disposing the presenter in releaseResources cancels any that are still
 * pending.
 */
package tr.com.taldedex.android.ui.uyelik.favorilerim

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import tr.com.taldedex.android.R
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.common.SessionManager
import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.common.callback.FavoriListener
import tr.com.taldedex.android.data.network.NetworkApi
import tr.com.taldedex.android.data.network.model.Favori
import tr.com.taldedex.android.mvp.BaseFragment
import tr.com.taldedex.android.mvp.MvpView
import tr.com.taldedex.android.ui.alisveris.AlisverisActivity
import tr.com.taldedex.android.utils.AccountHelper
import java.util.ArrayList

class FavorilerimFragment: BaseFragment(), MvpView<FavorilerimModel>,
    FavoriListener {
    /**
     * Created in onViewReady. onResume and releaseResources both rely on it having been set.
     */
    private lateinit var presenter: FavorilerimPresenter
    /**
     * Assigned only in showResult. The adapter that triggers deleteFavori and openFavori is built
     * after this assignment, so those callbacks always find the list set.
     */
    private lateinit var favorilerimList: ArrayList<Favori>

    companion object { fun newInstance() = FavorilerimFragment() }
    override fun getLayoutId(): Int = R.layout.fragment_favorilerim
    override fun releaseResources() {presenter.dispose()}
    override fun onViewReady() { presenter = FavorilerimPresenter(this) }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<FrameLayout>(ViewIds.loadingView).visibility = View.VISIBLE
        presenter.initialize()
    }

    @SuppressLint("SetTextI18n")
    override fun showResult(data: FavorilerimModel) {
        favorilerimList = data.favorilerim
        // activity!! throws if the fragment is no longer attached by the time the result arrives.
        val adapter = FavorilerimAdapter(activity!!, favorilerimList, this)
        val gridLayoutManager = GridLayoutManager(activity, 3)
        requireView().findViewById<RecyclerView>(ViewIds.favorilerimRecyclerView).setHasFixedSize(false)
        requireView().findViewById<RecyclerView>(ViewIds.favorilerimRecyclerView).layoutManager = gridLayoutManager
        requireView().findViewById<RecyclerView>(ViewIds.favorilerimRecyclerView).adapter = adapter
        requireView().findViewById<FrameLayout>(ViewIds.loadingView).visibility = View.GONE
        requireView().findViewById<LinearLayout>(ViewIds.errorLayout).visibility = View.GONE
        // An empty list shows the error layout as a prompt, and its button opens
        // AlisverisActivity.
        if (favorilerimList.isEmpty()) {
            requireView().findViewById<TextView>(ViewIds.errorText).text = "Henüz favori ürününüz yok.\nSitemizi gezmeye ne dersiniz?"
            requireView().findViewById<LinearLayout>(ViewIds.errorLayout).visibility = View.VISIBLE
            requireView().findViewById<Button>(ViewIds.errorButton).text = "Siteyi Gez"
            requireView().findViewById<Button>(ViewIds.errorButton).setOnClickListener{
                val intent = Intent(activity, AlisverisActivity::class.java)
                startActivity(intent)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun showError(message: String) {
        requireView().findViewById<FrameLayout>(ViewIds.loadingView).visibility = View.GONE
        requireView().findViewById<TextView>(ViewIds.errorText).visibility = View.VISIBLE
        requireView().findViewById<TextView>(ViewIds.errorText).text =
            "Üyeliğiniz www.store.example ile eşleşmemiş.\nHemen eşleştirmek ister misiniz?"
        requireView().findViewById<Button>(ViewIds.errorButton).setOnClickListener{
            AccountHelper.linkWebAccount(SessionManager.getAccount(), activity!!)           }
        requireView().findViewById<LinearLayout>(ViewIds.errorLayout).visibility = View.VISIBLE
    }

    override fun deleteFavori(position: Int) {
        val item = favorilerimList[position]
        // A null or empty product code cannot be sent to the server, so the user only gets a toast
        // and no request is made.
        if (item.urunKod != null && item.urunKod!!.isNotEmpty()) {
            dialogUtils.showLoading()
            // Adding the request to the presenter's composite means presenter.dispose() cancels it
            // if the screen is released before the reply arrives.
            presenter.getCompositeDisposable().add(NetworkApi.deleteFavori(item.urunKod!!,
                object : ApiCallback<Any> {
                    override fun onError(message: String) {
                        showToast(message)
                        dialogUtils.hideLoading()
                    }

                    override fun onSuccess(data: Any) {
                        // The reply must be a Number, or the cast throws.
                        removeItem((data as Number).toInt())
                    }

                    // The row at the bound position is removed. The range-changed notify then
                    // makes every later row bind again, so their click listeners capture their
                    // new, shifted positions.
                    fun removeItem(index: Int) {
                        favorilerimList.removeAt(position)
                        requireView().findViewById<RecyclerView>(ViewIds.favorilerimRecyclerView).adapter?.notifyItemRemoved(position)
                        requireView().findViewById<RecyclerView>(ViewIds.favorilerimRecyclerView).adapter?.notifyItemRangeChanged(position, requireView().findViewById<RecyclerView>(ViewIds.favorilerimRecyclerView)!!.adapter!!.itemCount)
                        dialogUtils.hideLoading()
                    }
                }))
        } else
            showToast("Ürün kodu bulunamadı!")
    }

    override fun openFavori(position: Int) {
        val item = favorilerimList[position]
        if (item.url != null) {
            // Relative URLs get the site's base prefix, and URLs that already contain the site
            // domain are passed through unchanged. For example, "urun/5" becomes the base followed
            // by "urun/5".
            val url = if (!item.url!!.contains("store.example")) "https://www.store.example/" + item.url!! else item.url!!
            val intent = Intent(context, AlisverisActivity::class.java)
            intent.putExtra("url", url)
            startActivity(intent)
        }
    }

    /**
     * Long-press selection needs no handling on this screen; the adapter toggles the delete button
     * by itself.
     */
    override fun onItemSelected(position: Int) {}
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
