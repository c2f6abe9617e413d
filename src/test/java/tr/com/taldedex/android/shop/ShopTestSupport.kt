package tr.com.taldedex.android.shop

import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.Disposable
import org.robolectric.shadow.api.Shadow
import tr.com.taldedex.android.R
import tr.com.taldedex.android.TestSupport
import tr.com.taldedex.android.TestSupport.call
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.common.SessionManager
import tr.com.taldedex.android.data.network.NetworkApi
import tr.com.taldedex.android.stub.host.MapStandIn
import tr.com.taldedex.android.stub.host.ShadowSupportMapFragment

object Shop {
    /** The app token as the splash gets it, then Ayşe's login by SMS code and her account */
    fun loginAyse() {
        TestSupport.online()
        call<List<Disposable>> { cb -> NetworkApi.runAllRequests(cb) }
        val gsm = "05321112233"
        // The reply's requestId and the code the test server recorded for this number are
        // exchanged for the access token.
        val request = call { cb -> NetworkApi.verifyKullanici(gsm, cb) }.getOrThrow()
        SessionManager.setAccessToken(call { cb -> NetworkApi.fetchKullaniciToken(gsm, request.requestId, TestSupport.server.lastSmsCode(gsm)!!, cb) }.getOrThrow().access_token)
        // The start requests run again now that the token is set.
        call<List<Disposable>> { cb -> NetworkApi.runAllRequests(cb) }
    }

    /** The map the screen's map fragment was handed */
    fun map(activity: FragmentActivity): MapStandIn =
        Shadow.extract<ShadowSupportMapFragment>(activity.supportFragmentManager.findFragmentById(R.id.map)).map

    /** The rows a RecyclerView's adapter binds, each as the texts of its TextViews joined by "|" */
    fun rows(list: RecyclerView): List<String> {
        val adapter = list.adapter!!
        // Only the title and ilce views are read. A row lacking one gives just the other, so a
        // city row reads "Ankara" and the blank city row reads "".
        return (0 until adapter.itemCount).map { i -> row(list, i).let { v -> listOf(ViewIds.title, ViewIds.ilce).mapNotNull { v.findViewById<TextView>(it)?.text }.joinToString("|") } }
    }

    /** The i-th row as the adapter binds it */
    fun row(list: RecyclerView, i: Int): View {
        val adapter = list.adapter!!
        // A fresh holder is bound instead of reading laid-out children, so rows that are not on
        // screen are read too.
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(i))
        adapter.bindViewHolder(holder, i)
        return holder.itemView
    }

    fun location(lat: Double, lng: Double) = Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() }

    fun visible(activity: Activity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE
}
