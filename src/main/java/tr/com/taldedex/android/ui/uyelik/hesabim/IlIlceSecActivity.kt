/*
 * Lets the user pick either a province or a district of a given province, depending on the mode
 * extra of the starting intent. The list for that mode is fetched, sorted by name with a Turkish
 * collator, and shown through the matching adapter. Tapping a row writes the choice into
 * HesabimFragment's static fields and finishes the activity. A fetch error also finishes it and
 * leaves those fields unchanged.
 */
package tr.com.taldedex.android.ui.uyelik.hesabim

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.text.Collator
import java.util.Locale
import tr.com.taldedex.android.R
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.common.callback.ItemActionListener
import tr.com.taldedex.android.mvp.BaseActivity
import tr.com.taldedex.android.data.network.NetworkApi
import tr.com.taldedex.android.data.network.model.Il
import tr.com.taldedex.android.data.network.model.Ilce

/**
 * Il/Ilce secmek icin gosterilen Activity sinifi.
 */
class IlIlceSecActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout manager is set before any fetch, so the list can render as soon as a callback
        // attaches an adapter.
        findViewById<RecyclerView>(ViewIds.recyclerViewIlIlce).layoutManager = LinearLayoutManager(this@IlIlceSecActivity)

        // A missing or unknown mode matches no branch, so nothing is fetched and the list stays
        // empty.
        when (intent.getStringExtra("mode")) {
            "il" -> {
                compositeDisposable.add(NetworkApi.fetchIller(object : ApiCallback<List<Il>> {
                    override fun onSuccess(data: List<Il>) {
                        // Entries with ilID 0 are dropped before sorting, so they never appear as
                        // choices.
                        val items : ArrayList<Il> = ArrayList(data.filterNot { it.ilID == 0 })
                        // PRIMARY strength makes the collator ignore case and other differences
                        // weaker than the base letters, so for example "ADANA" and "Adana" compare
                        // as equal.
                        items.sortWith(IlNameComparator(Collator.getInstance(Locale("tr", "TR")).apply {
                            strength = Collator.PRIMARY
                        }))

                        findViewById<RecyclerView>(ViewIds.recyclerViewIlIlce).adapter = IlAdapter(this@IlIlceSecActivity, items, object : ItemActionListener {
                            override fun onClick(position: Int) {
                                // Choosing a province clears any stored district, because that
                                // district may belong to a different province.
                                HesabimFragment.ilAd = items[position].ilAd
                                HesabimFragment.ilId = items[position].ilID
                                HesabimFragment.ilceAd = null
                                HesabimFragment.ilceId = null
                                finish()
                            }

                            override fun onItemLongClick(position: Int) {}
                        })
                    }

                    override fun onError(message: String) { finish() }
                }))
            }

            "ilce" -> {
                // -1 is used when the extra is missing and is passed to fetchIlceler unchanged.
                val ilId = intent.getIntExtra("ilId", -1)

                compositeDisposable.add(NetworkApi.fetchIlceler(ilId, object : ApiCallback<List<Ilce>> {
                    override fun onSuccess(data: List<Ilce>) {
                        // Unlike the province branch, no entries are filtered out here.
                        val items : ArrayList<Ilce> = ArrayList(data)
                        items.sortWith(IlceNameComparator(Collator.getInstance(Locale("tr", "TR")).apply {
                            strength = Collator.PRIMARY
                        }))

                        findViewById<RecyclerView>(ViewIds.recyclerViewIlIlce).adapter = IlceAdapter(this@IlIlceSecActivity, items, object : ItemActionListener {
                            override fun onClick(position: Int) {
                                // Only the district fields are written here, and the province
                                // fields set earlier stay as they are.
                                HesabimFragment.ilceAd = items[position].ilceAd
                                HesabimFragment.ilceId = items[position].ilceID
                                finish()
                            }

                            override fun onItemLongClick(position: Int) {}
                        })
                    }

                    override fun onError(message: String) { finish() }
                }))
            }
        }
    }

    override fun getLayoutId(): Int
        = R.layout.activity_il_ilce_sec

    /**
     * Provinces are compared by ilAd alone, so their order depends entirely on the collator passed
     * in.
     */
    private class IlNameComparator(private val collator: Collator) : Comparator<Il> {
        override fun compare(o1: Il, o2: Il): Int {
            return collator.compare(o1.ilAd, o2.ilAd)
        }
    }

    private class IlceNameComparator(private val collator: Collator) : Comparator<Ilce> {
        override fun compare(o1: Ilce, o2: Ilce): Int {
            return collator.compare(o1.ilceAd, o2.ilceAd)
        }
    }
}
