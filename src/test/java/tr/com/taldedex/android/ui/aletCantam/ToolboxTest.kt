/*
 * Hosts ToolboxFragment in a bare FragmentActivity and checks that each of the four buttons starts
 * its tool activity. The map pairs each button id with the class its click must start.
 */
package tr.com.taldedex.android.ui.aletCantam

import android.widget.Button
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.screens.toolbox.ToolboxFragment
import tr.com.taldedex.android.ui.aletCantam.boyaHesapla.BoyaHesaplaActivity
import tr.com.taldedex.android.ui.aletCantam.cetvel.CetvelActivity
import tr.com.taldedex.android.ui.aletCantam.olcuAl.OlculerimActivity
import tr.com.taldedex.android.ui.aletCantam.suTerazisi.SuTerazisiActivity

@RunWith(RobolectricTestRunner::class)
class ToolboxTest {
    @Test
    fun eachButtonOpensItsTool() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment's views at once, so findViewById finds the buttons
        // straight after.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, ToolboxFragment.newInstance()).commitNow()
        val tools = mapOf(ViewIds.btn_boyaHesapla to BoyaHesaplaActivity::class.java, ViewIds.btn_cetvel to CetvelActivity::class.java,
            ViewIds.btn_olcuAl to OlculerimActivity::class.java, ViewIds.btn_suTerazisi to SuTerazisiActivity::class.java)
        for ((id, tool) in tools) {
            host.findViewById<Button>(id).performClick()
            // nextStartedActivity removes what it returns, so each check sees only the intent from
            // its own click.
            assertEquals(tool.name, shadowOf(host).nextStartedActivity.component!!.className)
        }
    }
}
