/*
 * Opens the customer service page from the drawer and checks the intents its call, SMS and live
 * support buttons start with the numbers and link from the app settings. It then removes the SMS
 * number from the saved settings, reopens the page and checks that the SMS button starts nothing.
 */
package tr.com.taldedex.android.customerservice

import android.content.Intent
import android.view.View
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tr.com.taldedex.android.TestSupport
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.common.SessionManager
import tr.com.taldedex.android.ui.main.StartSupport
import tr.com.taldedex.android.ui.main.StartSupport.shown

@RunWith(RobolectricTestRunner::class)
class CustomerServiceTest {
    @After fun close() = StartSupport.closeAll()

    @Test
    fun callSmsAndLiveSupportComeFromTheSettingsAndAButtonWithoutItsSettingIsInert() {
        TestSupport.online()
        val main = StartSupport.startApp()
        // Clicks the drawer entry and idles the main looper until the page is shown, then returns
        // its root view; it is called again after the settings change.
        val open = {
            main.findViewById<View>(ViewIds.drawer_musterihizmetleri).performClick()
            TestSupport.waitUntil { main.shown("musterihizmetleri") != null }
            main.shown("musterihizmetleri")!!.requireView()
        }
        var page = open()
        assertEquals("0850 000 00 00", page.findViewById<TextView>(ViewIds.phoneForCallLabel).text.toString())

        page.findViewById<View>(ViewIds.phoneButton).performClick()
        // nextStartedActivity takes the started intent off the queue, so each click is read once
        // and the last assertNull sees only what the last click started.
        val dial = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:0850 000 00 00", dial.dataString)
        page.findViewById<View>(ViewIds.smsButton).performClick()
        val sms = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        assertEquals("smsto:4440000", sms.dataString)
        page.findViewById<View>(ViewIds.liveSupportButton).performClick()
        assertEquals("https://www.store.example/yardim", shadowOf(main).nextStartedActivity.getStringExtra("url"))

        SessionManager.saveSettings(SessionManager.getAppSettings()!!.copy(phoneForSms = null))
        // Going back and settling closes the page, so the second open shows a newly opened page
        // that reads the changed settings.
        main.onBackPressed()
        StartSupport.settle()
        page = open()
        page.findViewById<View>(ViewIds.smsButton).performClick()
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
