package tr.com.taldedex.android.screens.toolbox

import android.content.Intent
import android.view.View
import tr.com.taldedex.android.R
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.mvp.BaseFragment
import tr.com.taldedex.android.ui.aletCantam.boyaHesapla.BoyaHesaplaActivity
import tr.com.taldedex.android.ui.aletCantam.cetvel.CetvelActivity
import tr.com.taldedex.android.ui.aletCantam.olcuAl.OlculerimActivity
import tr.com.taldedex.android.ui.aletCantam.suTerazisi.SuTerazisiActivity

/** Alet Çantası: boya hesaplama, cetvel, ölçülerim ve su terazisi araçlarını açan dört düğme */
class ToolboxFragment : BaseFragment() {

    companion object {
        fun newInstance() = ToolboxFragment()
    }

    override fun getLayoutId() = R.layout.fragment_toolbox

    override fun releaseResources() {}

    override fun onViewReady() {
        val tools = mapOf(
            ViewIds.btn_boyaHesapla to BoyaHesaplaActivity::class.java,
            ViewIds.btn_cetvel to CetvelActivity::class.java,
            ViewIds.btn_olcuAl to OlculerimActivity::class.java,
            ViewIds.btn_suTerazisi to SuTerazisiActivity::class.java
        )
        for ((id, tool) in tools) {
            requireView().findViewById<View>(id).setOnClickListener { startActivity(Intent(activity, tool)) }
        }
    }
}
