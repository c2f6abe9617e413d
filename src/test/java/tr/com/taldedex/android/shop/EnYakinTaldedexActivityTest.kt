/*
 * Checks the nearest-store screen against the test server and Robolectric's location manager.
 * Before each test the shared store list is cleared, the settings are synced, a location at 39.92,
 * 32.85 is simulated and a maps app is registered for http links. open builds the screen and waits
 * for the map pins, and location.release lets the screen receive a location. The tests cover
 * ordering by distance, directions to the nearest, a tapped row and a tapped pin, switching
 * between list and map with back, search and the city filter, denied permission and disabled
 * providers, and ordering from a later location.
 */
package tr.com.taldedex.android.shop

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.karumi.dexter.DexterActivity
import org.robolectric.shadows.ShadowDialog
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import io.reactivex.disposables.Disposable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tr.com.taldedex.android.R
import tr.com.taldedex.android.TestSupport
import tr.com.taldedex.android.TestSupport.call
import tr.com.taldedex.android.TestSupport.waitUntil
import tr.com.taldedex.android.data.network.NetworkApi
import tr.com.taldedex.android.stub.host.LocationStandIn
import tr.com.taldedex.android.stub.host.MapStandIn
import tr.com.taldedex.android.stub.host.ShadowLocationServices
import tr.com.taldedex.android.ui.enYakinTaldedex.EnYakinTaldedexActivity

@RunWith(RobolectricTestRunner::class)
class EnYakinTaldedexActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private lateinit var map: MapStandIn
    private lateinit var location: LocationStandIn

    @Before
    fun setUp() {
        // allShops is shared by the class, so stores added in one test would otherwise stay for
        // the next.
        EnYakinTaldedexActivity.allShops.clear()
        TestSupport.online()
        call<List<Disposable>> { cb -> NetworkApi.runAllRequests(cb) }
        shadowOf(locationManager).simulateLocation(Shop.location(39.92, 32.85))
        // a maps app that takes the directions link
        val maps = ComponentName("maps.example", "maps.example.Directions")
        shadowOf(app.packageManager).addActivityIfNotPresent(maps)
        // Registers an app that accepts ACTION_VIEW for http with the default category, so the
        // directions link has a handler to go to.
        shadowOf(app.packageManager).addIntentFilterForActivity(maps, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("http"); addCategory(Intent.CATEGORY_DEFAULT) })
    }

    /** Opens the screen as the home tile does and waits for the store list on the map it is handed */
    private fun open(grant: Boolean = true): EnYakinTaldedexActivity {
        // Without the grant the screen asks through Dexter, and the denied test answers that
        // request itself.
        if (grant) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val activity = Robolectric.buildActivity(EnYakinTaldedexActivity::class.java, Intent(app, EnYakinTaldedexActivity::class.java)).setup().get()
        // The location client the screen made last; the tests call release on it to hand the
        // screen a location.
        location = ShadowLocationServices.last()
        map = Shop.map(activity)
        // Six pins are the stores and a seventh, the current position, comes after release;
        // isFinishing stops the wait when the screen closes, as with denied permission.
        waitUntil { map.pins.size >= 6 || activity.isFinishing }
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun stores(activity: EnYakinTaldedexActivity) = Shop.rows(activity.findViewById(R.id.recyclerViewMagazalar))

    private fun directions(activity: EnYakinTaldedexActivity): String {
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals("Navigasyon için uygulama seçiniz:", chooser.getStringExtra(Intent.EXTRA_TITLE))
        // Returns the text after "saddr=", for example "39.92,32.85&daddr=39.908,32.8597": the
        // start, then the destination coordinates.
        return chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.dataString!!.substringAfter("saddr=")
    }

    @Test
    fun storesFromHomeOrderedByDistanceWithDirectionsToNearestAndTappedStores() {
        val activity = open()
        location.release()
        waitUntil { map.pins.size == 7 }
        assertEquals(listOf("Taldedex Çankaya|Ankara - Çankaya", "Taldedex Yenimahalle|Ankara - Yenimahalle", "Taldedex Ümraniye|İstanbul - Ümraniye",
            "Taldedex Kadıköy|İstanbul - Kadıköy", "Taldedex Bornova|İzmir - Bornova", "Taldedex Karşıyaka|İzmir - Karşıyaka"), stores(activity))
        // The camera's last move centres the seventh pin, the current position, at zoom 12.
        assertEquals(listOf("newLatLngZoom", map.pins[6].position, 12f), map.camera.last())

        activity.findViewById<View>(R.id.navigationButton).performClick()
        // The navigation button routes to the first row, Çankaya at 39.908, 32.8597; row 1 routes
        // to Yenimahalle, and tapping pin 4 returns false and routes to the pin's store.
        assertEquals("39.92,32.85&daddr=39.908,32.8597", directions(activity))
        Shop.row(activity.findViewById(R.id.recyclerViewMagazalar), 1).performClick()
        assertEquals("39.92,32.85&daddr=39.97,32.793", directions(activity))
        assertFalse(map.tap(4))
        assertEquals("39.92,32.85&daddr=38.4622,27.2164", directions(activity))

        activity.findViewById<View>(R.id.taldedexBayilerModeSwitchButton).performClick()
        assertTrue(Shop.visible(activity, R.id.taldedexBayilerListLayout) && !Shop.visible(activity, R.id.taldedexBayilerMapLayout))
        // The first back returns from the list to the map without finishing; the second one
        // finishes.
        activity.onBackPressed()
        assertTrue(Shop.visible(activity, R.id.taldedexBayilerMapLayout) && !activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun searchWithTurkishCapitalIAndCityPickedBeforeTheFixKeepEachStoresOwnDistance() {
        val activity = open()
        // Lowercase "izmir" must match "İzmir" with its dotted capital I, so the search folds case
        // the Turkish way.
        activity.findViewById<EditText>(R.id.toolbar_search_edittext).setText("izmir")
        assertEquals(listOf("Taldedex Bornova|İzmir - Bornova", "Taldedex Karşıyaka|İzmir - Karşıyaka"), stores(activity))
        assertTrue(Shop.visible(activity, R.id.taldedexBayilerListLayout))

        activity.findViewById<View>(R.id.ilSecButton).performClick()
        val cities = activity.findViewById<RecyclerView>(R.id.recyclerViewIller)
        // The city list starts with an empty entry, followed by the three cities of the stores.
        assertEquals(listOf("", "Ankara", "İstanbul", "İzmir"), Shop.rows(cities))
        // Row 1 picks Ankara, writes it on the label and hides the list.
        Shop.row(cities, 1).performClick()
        assertEquals("Ankara", activity.findViewById<TextView>(R.id.ilSecText).text.toString())
        assertFalse(Shop.visible(activity, R.id.recyclerViewIller))

        // The city is picked before any location reaches the screen. After release at 39.96,
        // 32.80, Yenimahalle (39.97, 32.793) is nearer than Çankaya (39.908, 32.8597), so each
        // store keeps its own distance under the filter.
        shadowOf(locationManager).simulateLocation(Shop.location(39.96, 32.80))
        location.release()
        waitUntil { map.pins.size == 7 }
        assertEquals(listOf("Taldedex Yenimahalle|Ankara - Yenimahalle", "Taldedex Çankaya|Ankara - Çankaya"), stores(activity))
    }

    @Test
    fun deniedPermissionOrBothProvidersOffCloseTheScreen() {
        val denied = open(grant = false)
        val dexter = Robolectric.buildActivity(DexterActivity::class.java, shadowOf(denied).nextStartedActivity).setup().get()
        // Request code 42 and results of -1 answer the Dexter request as denied for both
        // permissions.
        dexter.onRequestPermissionsResult(42, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), intArrayOf(-1, -1))
        waitUntil { ShadowDialog.getLatestDialog() is MaterialDialog }
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals("Lokasyon alma iznini kabul etmediğiniz için bu sayfayı kullanamazsınız.", dialog.contentView!!.text.toString())
        // Tamam on the denial message closes the screen.
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        assertTrue(denied.isFinishing)

        // With GPS off and network on, the screen stays open.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        assertFalse(open().isFinishing)
        // the stores a product is found in
        EnYakinTaldedexActivity.allShops.addAll(call { cb -> NetworkApi.fetchMagazalar(cb) }.getOrThrow())
        assertFalse(open().isFinishing)
        // With both providers off the screen finishes at once and shows the location service
        // toast.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        assertTrue(open().isFinishing)
        assertEquals("Konum servisiniz kapalı. Lütfen konum servisinizi açıp tekrar deneyiniz.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withNoFixKeptTheNextFixOrdersTheStores() {
        val activity = open()
        // With no last known GPS location kept, release has nothing to hand over, so the order
        // comes from the next simulated location.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null)
        location.release()
        shadowOf(Looper.getMainLooper()).idle()
        // the next fix
        shadowOf(locationManager).simulateLocation(Shop.location(38.46, 27.22))
        waitUntil { map.pins.size == 7 }
        assertEquals("Taldedex Bornova|İzmir - Bornova", stores(activity)[0])
    }
}
