/*
 * Stand-in for the Google Maps renderer, which does not run under Robolectric: the real GoogleMap,
 * Marker and CameraUpdate classes run over a delegate that records the markers, the camera moves
 * and the marker-click listener. ShadowSupportMapFragment hands it to the screen that asks the map
 * fragment for its map.
 */
package tr.com.taldedex.android.stub.host

import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.internal.maps.zze
import com.google.android.gms.internal.maps.zzt
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.internal.zzar
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import java.lang.reflect.Method
import java.lang.reflect.Proxy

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
