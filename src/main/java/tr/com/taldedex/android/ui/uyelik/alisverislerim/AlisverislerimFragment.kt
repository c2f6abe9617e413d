/*
 * Shows fetched purchases in two stacked lists, active and history, each with its own sort button.
 * onResume shows the loading view and asks the presenter to fetch. The presenter answers with
 * showResult or showError, and both hide the loading view again. showResult rebuilds both
 * containers and the two backing lists, and the sort toggles later reorder and redraw from those
 * lists without fetching again. onResume uses the lateinit presenter field, so onViewReady must
 * have created the presenter before onResume runs.
 */
package tr.com.taldedex.android.ui.uyelik.alisverislerim

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import java.util.Locale
import tr.com.taldedex.android.R
import tr.com.taldedex.android.mvp.BaseFragment
import tr.com.taldedex.android.mvp.MvpView
import tr.com.taldedex.android.view.item.ShoppingItemView
import tr.com.taldedex.android.data.network.model.Alisveris
import tr.com.taldedex.android.utils.ViewUtils

class AlisverislerimFragment : BaseFragment(), MvpView<AlisverislerimModel> {

    private lateinit var mAlisverislerimPresenter: AlisverislerimPresenter

    /**
     * Only showResult fills these backing lists, in received order, and the toggles then reorder
     * them in place. They keep the items so that a sort can rebuild the views without a new fetch.
     */
    private val historyList: ArrayList<Alisveris> = ArrayList()
    private val activeList: ArrayList<Alisveris> = ArrayList()

    /**
     * Holds the order of the last sort applied, and starts as "asc" so the first tap sorts
     * descending. showResult does not reset it, so after a reload the next tap continues from the
     * last chosen order even though the lists are back in received order.
     */
    private var activeSortOrder: String = "asc"
    private var historySortOrder: String = "asc"

    override fun getLayoutId(): Int {
        return R.layout.fragment_alisverislerim
    }

    override fun onViewReady() {
        mAlisverislerimPresenter = AlisverislerimPresenter(this)
    }

    override fun showResult(data: AlisverislerimModel) {
        var activeCount = 0
        var historyCount = 0

        requireView().findViewById<LinearLayout>(R.id.aktifAlisverislerimContainer).removeAllViews()
        requireView().findViewById<LinearLayout>(R.id.alisverisGecmisiContainer).removeAllViews()
        activeList.clear()
        historyList.clear()

        // Each item goes to index 0 of its container, so the items appear in reverse of the
        // received order: for A, B, C the container shows C, B, A.
        data.alisverislerim.forEach { item: Alisveris ->
            val itemView = ShoppingItemView(activity)
            itemView.bind(item)

            // The status is lowercased and matched by substring. Any status containing "aktif"
            // counts as active, and every other status, an empty one included, goes to history. A
            // null status throws here.
            val status: String = item.status!!.lowercase(Locale.getDefault())
            when {
                status.contains("aktif") -> {
                    requireView().findViewById<LinearLayout>(R.id.aktifAlisverislerimContainer).addView(itemView, 0)
                    activeList.add(item)
                    activeCount++
                }
                else -> {
                    requireView().findViewById<LinearLayout>(R.id.alisverisGecmisiContainer).addView(itemView, 0)
                    historyList.add(item)
                    historyCount++
                }
            }
        }

        // With no active items the empty-state text is shown and the sort button disabled instead
        // of given a listener; with items both are undone, as an earlier empty load may have set them.
        if (activeCount == 0) {
            requireView().findViewById<TextView>(R.id.aktifYok).visibility = View.VISIBLE
            ViewUtils.disable(requireView().findViewById<TextView>(R.id.aktifAlisverislerimSiralaButton))
        } else {
            requireView().findViewById<TextView>(R.id.aktifYok).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.aktifAlisverislerimSiralaButton).apply { isEnabled = true; alpha = 1f }
            requireView().findViewById<TextView>(R.id.aktifAlisverislerimSiralaButton).setOnClickListener { toggleActiveSort() }
        }

        if (historyCount == 0) {
            requireView().findViewById<TextView>(R.id.gecmisYok).visibility = View.VISIBLE
            ViewUtils.disable(requireView().findViewById<TextView>(R.id.alisverisGecmisiSiralaButton))
        } else {
            requireView().findViewById<TextView>(R.id.gecmisYok).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.alisverisGecmisiSiralaButton).apply { isEnabled = true; alpha = 1f }
            requireView().findViewById<TextView>(R.id.alisverisGecmisiSiralaButton).setOnClickListener { toggleHistorySort() }
        }

        // The loading view is hidden only after both lists and their empty states are set.
        val loadingView = requireView().findViewById<FrameLayout>(R.id.loadingView)
        loadingView.visibility = View.GONE
    }

    /**
     * Only a toast is shown and the loading view hidden, so the containers keep whatever the
     * previous load drew.
     */
    override fun showError(message: String) {
        showToast(message)

        val loadingView = requireView().findViewById<FrameLayout>(R.id.loadingView)
        loadingView.visibility = View.GONE
    }

    /**
     * This runs on every resume, so each return to the screen shows the loader and fetches again,
     * and the result replaces both lists.
     */
    override fun onResume() {
        super.onResume()

        val loadingView = requireView().findViewById<FrameLayout>(R.id.loadingView)
        loadingView.visibility = View.VISIBLE

        mAlisverislerimPresenter.initialize()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The presenter holds the disposable added by each initialize call, one per resume.
     */
    override fun releaseResources() {
        mAlisverislerimPresenter.dispose()
    }

    // Items are inserted at the top, so the shown order is the reverse of the sorted list.
    private fun toggleActiveSort() {
        // Worked case with dated items Jan and Mar: the first tap sorts descending to [Mar, Jan],
        // and inserting each at the top shows Jan above Mar. The next tap sorts ascending and
        // shows Mar above Jan.
        requireView().findViewById<LinearLayout>(R.id.aktifAlisverislerimContainer).removeAllViews()

        when (activeSortOrder) {
            "asc" -> {
                activeSortOrder = "desc"

                // A list of zero or one item skips sorting but is still redrawn. An undated item
                // takes the comparator's creation time, so it sorts as the present moment against
                // dated ones.
                if (activeList.size > 1) {
                    activeList.sortWith(ActiveDateDescComparator())
                }

                activeList.forEach { item: Alisveris ->
                    val itemView = ShoppingItemView(activity)
                    itemView.bind(item)
                    requireView().findViewById<LinearLayout>(R.id.aktifAlisverislerimContainer).addView(itemView, 0)
                }
            }
            "desc" -> {
                activeSortOrder = "asc"

                if (activeList.size > 1) {
                    activeList.sortWith(ActiveDateAscComparator())
                }

                activeList.forEach { item: Alisveris ->
                    val itemView = ShoppingItemView(activity)
                    itemView.bind(item)
                    requireView().findViewById<LinearLayout>(R.id.aktifAlisverislerimContainer).addView(itemView, 0)
                }
            }
        }
    }

    /**
     * This mirrors toggleActiveSort but uses historyList, the history comparators, its own
     * container and its own order field.
     */
    private fun toggleHistorySort() {
        requireView().findViewById<LinearLayout>(R.id.alisverisGecmisiContainer).removeAllViews()

        when (historySortOrder) {
            "asc" -> {
                historySortOrder = "desc"

                if (historyList.size > 1) {
                    historyList.sortWith(HistoryDateDescComparator())
                }

                historyList.forEach { item: Alisveris ->
                    val itemView = ShoppingItemView(activity)
                    itemView.bind(item)
                    requireView().findViewById<LinearLayout>(R.id.alisverisGecmisiContainer).addView(itemView, 0)
                }
            }
            "desc" -> {
                historySortOrder = "asc"

                if (historyList.size > 1) {
                    historyList.sortWith(HistoryDateAscComparator())
                }

                historyList.forEach { item: Alisveris ->
                    val itemView = ShoppingItemView(activity)
                    itemView.bind(item)
                    requireView().findViewById<LinearLayout>(R.id.alisverisGecmisiContainer).addView(itemView, 0)
                }
            }
        }
    }

    companion object {
        fun newInstance(): AlisverislerimFragment {
            return AlisverislerimFragment()
        }
    }
}
