/*
 * Stand-in for the fused location service of Google Play services, which does not run here: it
 * hands on the last location of Robolectric's LocationManager when the test releases it.
 * ShadowLocationServices hands it to the screen that asks LocationServices for its client.
 */
package tr.com.taldedex.android.stub.host

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

class LocationStandIn(context: Context) : FusedLocationProviderClient(context) {
    private val fix = TaskCompletionSource<Location>()
    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    fun release() = fix.trySetResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER))

    /**
     * The task stays pending until release() is called; the real client completes it by itself.
     */
    override fun getLastLocation(): Task<Location> = fix.task
}
