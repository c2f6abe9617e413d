/*
 * Wires the customer service screen's call, SMS and live support buttons from the app settings
 * held by SessionManager. Each button gets a click listener only when its setting is non-null and
 * non-empty at view setup; otherwise it is left without one. Call opens the dialer with a tel:
 * URI, SMS opens the messaging app, and live support opens AlisverisActivity with the link passed
 * as the "url" extra.
 */
package tr.com.taldedex.android.customerservice

import android.content.Intent
import android.net.Uri
import android.widget.LinearLayout
import android.widget.TextView
import tr.com.taldedex.android.R
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.common.SessionManager
import tr.com.taldedex.android.mvp.BaseFragment
import tr.com.taldedex.android.ui.alisveris.AlisverisActivity

class CustomerServiceFragment : BaseFragment() {
    companion object {
        fun newInstance(): CustomerServiceFragment = CustomerServiceFragment()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_musterihizmetleri
    }

    override fun releaseResources() {}

    override fun onViewReady() {
        // The ?. chain makes a missing settings object count as empty, so this check covers null
        // settings as well as a null or empty number.
        if (!SessionManager.getAppSettings()?.phoneForCall.isNullOrEmpty()) {
            view!!.findViewById<TextView>(ViewIds.phoneForCallLabel).text = SessionManager.getAppSettings()!!.phoneForCall
            view!!.findViewById<LinearLayout>(ViewIds.phoneButton).setOnClickListener {
                // The number is read again from SessionManager at click time rather than captured
                // when the listener is set.
                val phoneNumber = SessionManager.getAppSettings()!!.phoneForCall
                val dial = "tel:$phoneNumber"
                // ACTION_DIAL only fills the number into the dialer; the user still places the
                // call.
                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(dial)))
            }
        }
        if (!SessionManager.getAppSettings()?.phoneForSms.isNullOrEmpty()) {
            // The SMS button opens the messaging app with "smsto:" plus the phoneForSms number.
            view!!.findViewById<LinearLayout>(ViewIds.smsButton).setOnClickListener {
                // Any exception from starting the messaging app is swallowed, so this screen stays
                // as it is.
                try {
                    val phoneNumber = SessionManager.getAppSettings()!!.phoneForSms
                    startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$phoneNumber")))
                } catch (ex: Exception) {
                }
            }
        }
        if (!SessionManager.getAppSettings()?.supportLink.isNullOrEmpty()) {
            view!!.findViewById<LinearLayout>(ViewIds.liveSupportButton).setOnClickListener {
                try {
                    // Unlike the other buttons, the link opens inside the app's own
                    // AlisverisActivity rather than in an external app.
                    val url = SessionManager.getAppSettings()!!.supportLink
                    startActivity(
                        Intent(context, AlisverisActivity::class.java).putExtra("url", url)
                    )
                } catch (ex: Exception) {
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
