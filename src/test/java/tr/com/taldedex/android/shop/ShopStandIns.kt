package tr.com.taldedex.android.shop

import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.internal.maps.zze
import com.google.android.gms.internal.maps.zzt
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.internal.zzar
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import io.reactivex.disposables.Disposable
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import tr.com.taldedex.android.TestSupport
import tr.com.taldedex.android.TestSupport.call
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.common.SessionManager
import tr.com.taldedex.android.data.network.NetworkApi

/** An interface implemented by a handler; Object's own methods answer by identity */
inline fun <reified T> fake(crossinline answer: (Method, Array<Any?>) -> Any?): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { self, m, a ->
        val args = a ?: emptyArray()
        when (m.name) {
            "equals" -> self === args[0]
            "hashCode" -> System.identityHashCode(self)
            "toString" -> m.declaringClass.simpleName
            else -> answer(m, args) ?: when (m.returnType) {
                java.lang.Boolean.TYPE -> false
                Integer.TYPE -> 0
                java.lang.Float.TYPE -> 0f
                else -> null
            }
        }
    } as T

/**
 * The map does not render here: the real GoogleMap, Marker and CameraUpdate classes run over a
 * delegate that records the markers, the camera moves and the marker-click listener.
 */
class MapStandIn {
    class Pin(val options: MarkerOptions) { var position: LatLng = options.position }

    val pins = ArrayList<Pin>()
    private val delegates = ArrayList<zzt>()
    val camera = ArrayList<List<Any?>>()
    private var clicks: zzar? = null

    init {
        CameraUpdateFactory.zza(fake<ICameraUpdateFactoryDelegate> { m, a -> ObjectWrapper.wrap(listOf(m.name) + a) })
        BitmapDescriptorFactory.zza(fake<zze> { _, a -> ObjectWrapper.wrap(a.toList()) })
    }

    val map = GoogleMap(fake<IGoogleMapDelegate> { m, a ->
        when (m.name) {
            "addMarker" -> Pin(a[0] as MarkerOptions).let { pin ->
                pins.add(pin)
                fake<zzt> { mm, aa ->
                    when (mm.name) {
                        "getId" -> "m" + pins.indexOf(pin)
                        "getPosition" -> pin.position
                        "setPosition" -> { pin.position = aa[0] as LatLng; null }
                        else -> null
                    }
                }.also { delegates.add(it) }
            }
            "moveCamera", "animateCamera" -> { @Suppress("UNCHECKED_CAST") camera.add(ObjectWrapper.unwrap(a[0] as IObjectWrapper) as List<Any?>); null }
            "setOnMarkerClickListener" -> { clicks = a[0] as zzar?; null }
            else -> null
        }
    })

    /** Taps the i-th marker added; answers whether the map's own handling was consumed */
    fun tap(i: Int) = clicks!!.zza(delegates[i])
}

/** The fused location client handing on the last location of Robolectric's LocationManager, when the test releases it */
class LocationStandIn(context: Context) : FusedLocationProviderClient(context) {
    private val fix = TaskCompletionSource<Location>()
    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    fun release() = fix.trySetResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER))

    override fun getLastLocation(): Task<Location> = fix.task
}

object Shop {
    /** The app token as the splash gets it, then Ayşe's login by SMS code and her account */
    fun loginAyse() {
        TestSupport.online()
        call<List<Disposable>> { cb -> NetworkApi.runAllRequests(cb) }
        val gsm = "05321112233"
        val request = call { cb -> NetworkApi.verifyKullanici(gsm, cb) }.getOrThrow()
        SessionManager.setAccessToken(call { cb -> NetworkApi.fetchKullaniciToken(gsm, request.requestId, TestSupport.server.lastSmsCode(gsm)!!, cb) }.getOrThrow().access_token)
        call<List<Disposable>> { cb -> NetworkApi.runAllRequests(cb) }
    }

    fun setField(target: Any, name: String, value: Any?) =
        target.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(target, value)

    /** The rows a RecyclerView's adapter binds, each as the texts of its TextViews joined by "|" */
    fun rows(list: RecyclerView): List<String> {
        val adapter = list.adapter!!
        return (0 until adapter.itemCount).map { i -> row(list, i).let { v -> listOf(ViewIds.title, ViewIds.ilce).mapNotNull { v.findViewById<TextView>(it)?.text }.joinToString("|") } }
    }

    /** The i-th row as the adapter binds it */
    fun row(list: RecyclerView, i: Int): View {
        val adapter = list.adapter!!
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(i))
        adapter.bindViewHolder(holder, i)
        return holder.itemView
    }

    fun location(lat: Double, lng: Double) = Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() }

    fun visible(activity: Activity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE
}
