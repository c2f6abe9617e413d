/*
 * Shows shops both as markers on a map and as a searchable, city-filterable list, and finds the
 * shop nearest the user. The map is requested only after the root view has been measured.
 * onMapReady then loads shops from the network, or from the shared allShops list when that already
 * has entries, and builds the parallel lists latLngs and locations in the same order as the
 * source. It adds scaled markers, fits the camera and wires the search box and city picker, then
 * asks for location permissions. After the first location fix it stores each shop's distance,
 * picks the nearest and sorts filteredShops by distance; the buttons, marker taps and row taps
 * then open an external directions app from the user's marker to selectedLatLng.
 */
package tr.com.taldedex.android.ui.enYakinTaldedex

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Criteria
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import java.text.Collator
import java.util.Locale
import kotlinx.android.synthetic.main.activity_en_yakin_taldedex.*
import tr.com.taldedex.android.R
import tr.com.taldedex.android.common.SessionManager
import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.common.callback.AuthCallback
import tr.com.taldedex.android.common.callback.ItemActionListener
import tr.com.taldedex.android.mvp.BaseActivity
import tr.com.taldedex.android.data.network.NetworkApi
import tr.com.taldedex.android.data.network.model.Magaza

@Suppress("DEPRECATION")
class EnYakinTaldedexActivity : BaseActivity(), OnMapReadyCallback, ItemActionListener {

    /**
     * Root view size in pixels, written in the root.post callback just before the map is
     * requested, so onMapReady scales the marker icon from measured values instead of 0.
     */
    private var rootHeight: Int = 0

    private var rootWidth: Int = 0

    /**
     * Supplies the cached last known fix that requestLastLocation tries first.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient

    /**
     * Checks whether the GPS or network provider is enabled, and supplies a one-shot update when
     * the fused client has no cached fix.
     */
    private lateinit var locationManager: LocationManager

    /**
     * The user's own position marker. It stays null until the first fix, and that null is what
     * makes the first-fix setup (distances, nearest shop, button listeners) run exactly once.
     * launchNavigation takes its position as the start point.
     */
    private var marker: Marker? = null

    /**
     * Destination for launchNavigation, set by the nearest-shop search, a shop-marker tap, the
     * navigation button or a list-row tap.
     */
    private var selectedLatLng: LatLng? = null

    /**
     * Assigned at the start of onMapReady; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mMap: GoogleMap

    /**
     * Box enclosing every shop position, used to fit the camera once the markers are added.
     */
    private lateinit var bounds: LatLngBounds

    /**
     * Shop positions as Location objects, in the same index order as latLngs and the source list,
     * so an index found by the distance loop maps straight back to a shop and its coordinate.
     */
    private val locations = ArrayList<Location>()

    private val latLngs = ArrayList<LatLng>()

    /**
     * Backing list given to StoreListAdapter. It is cleared and refilled in place, followed by
     * notifyDataSetChanged, and never replaced, so the adapter and onClick(position) keep indexing
     * the same list the user sees.
     */
    private val filteredShops = ArrayList<Magaza>()

    /**
     * Distinct non-null il values of the loaded shops; the set drops duplicates before they are
     * sorted for the city picker.
     */
    private val cities = HashSet<String>()

    /**
     * Initial camera centre, shown before the shops load and move the camera to their bounds.
     */
    private val defaultLatLng = LatLng(39.7412482, 33.1844276)

    /**
     * Starts as mapMode; applyMode compares against it and does nothing when asked for the mode
     * already shown.
     */
    private var currentMode = "map"

    private val mapMode = "map"

    private val listMode = "list"

    /**
     * Marker icon size in pixels on the 1080x2031 reference screen used by onMapReady;
     * markerHeight is the matching height.
     */
    private val markerWidth = 70

    private val markerHeight = 96

    override fun getLayoutId(): Int =
        R.layout.activity_en_yakin_taldedex

    /**
     * Order matters here. The map callback is registered only inside root.post, after layout, so
     * the measured size exists when onMapReady runs. A non-empty shared allShops switches straight
     * to the list layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment

        // post runs after the first layout pass, when measuredHeight/measuredWidth are filled in.
        // Requesting the map any earlier would let onMapReady scale the icon with a size of 0.
        root.post {
            Log.e("rootHeight", root.measuredHeight.toString())
            Log.e("rootWidth", root.measuredWidth.toString())

            rootHeight = root.measuredHeight
            rootWidth = root.measuredWidth
            mapFragment.getMapAsync(this)
        }

        backButton.setOnClickListener {
            finish()
        }

        // The search hint comes from the app settings; if those are null, the hint is set to null.
        toolbar_search_edittext.hint = SessionManager.getAppSettings()?.enYakinTaldedexLabel

        // allShops is only non-empty here if earlier code filled it and onDestroy has not cleared
        // it since, so the screen opens on the list instead of the map.
        if (allShops.isNotEmpty()) {
            applyMode(listMode)
        }
    }

    override fun onDestroy() {
        // Emptying the shared list means the next instance's onMapReady takes the network branch
        // rather than the cached one.
        allShops.clear()

        super.onDestroy()
    }

    /**
     * Builds the whole screen once the map exists. Both branches do the same steps (markers,
     * bounds, list adapter, search, city picker, permission request, nearest shop), but differ in
     * their source list and in how search matches. Any exception thrown while this method runs is
     * caught at the end and closes the screen.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        try {
            this.mMap = googleMap

            // Centre on the default point first, then set zoom 10; the shop bounds later replace
            // this view.
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(defaultLatLng))
            mMap.moveCamera(CameraUpdateFactory.zoomTo(10f))

            // Scale the marker icon relative to a 1080x2031 reference screen
            val heightSubtract = (2031.0 - rootHeight.toDouble()) / 2031.0
            // The scaled size works out to base size times measured size over the reference size.
            // For a 720x1354 root, heightSubtract = 677/2031 ≈ 0.333, giving 96 − 32 = 64, and
            // widthSubtract = 360/1080 ≈ 0.333, giving 70 − 23.3 = 46 after truncation. Screens
            // larger than the reference give a negative value and a larger icon.
            val widthSubtract = (1080.0 - rootWidth.toDouble()) / 1080.0

            val scaledHeight = (markerHeight - (markerHeight * heightSubtract)).toInt()
            val scaledWidth = (markerWidth - (markerWidth * widthSubtract)).toInt()

            var markerBitmap: Bitmap? = BitmapFactory.decodeResource(resources, R.drawable.map_marker)
            // One scaled bitmap, with filtering off, serves as the icon for every shop marker.
            var smallMarker: Bitmap? = Bitmap.createScaledBitmap(markerBitmap, scaledWidth, scaledHeight, false)

            if (allShops.isEmpty()) {
                // The loading dialog is shown only in this branch. It is hidden on error, after
                // the first location result, or when the permission-denied message is dismissed.
                dialogUtils.showLoading()

                compositeDisposable.add(NetworkApi.fetchMagazalar(object : ApiCallback<List<Magaza>> {
                    // A failed fetch leaves nothing to show, so the screen closes after the
                    // message.
                    override fun onError(message: String) {
                        dialogUtils.hideLoading()
                        showToast(message)
                        finish()
                    }

                    // data stays the unfiltered source for the closures below (search reset, city
                    // "all" entry, distance writes). filteredShops starts as a copy of it in fetch
                    // order.
                    override fun onSuccess(data: List<Magaza>) {
                        filteredShops.clear()
                        filteredShops.addAll(data)

                        // Both lists are cleared before refilling so their indexes line up with
                        // data.
                        latLngs.clear()
                        locations.clear()
                        for (magaza in data) {
                            // A shop with null il gets no city entry but still gets a marker and a
                            // distance.
                            if (magaza.il != null)
                                cities.add(magaza.il!!)

                            // This single LatLng feeds the latLngs list, the Location and the
                            // marker, so the marker and the distance calculation use the same
                            // point.
                            val latLng = LatLng(magaza.lng, magaza.lat)
                            latLngs.add(latLng)

                            // The provider string only labels the Location; distanceTo uses just
                            // the latitude and longitude set here.
                            val location = Location(LocationManager.GPS_PROVIDER)
                            location.latitude = latLng.latitude
                            location.longitude = latLng.longitude
                            locations.add(location)

                            mMap.addMarker(
                                MarkerOptions()
                                    .position(latLng)
                                    .title(magaza.name)
                                    .snippet(magaza.adres)
                                    .icon(BitmapDescriptorFactory.fromBitmap(smallMarker))
                            )
                        }

                        // An empty list has no bounds; the camera stays where it is.
                        if (latLngs.isNotEmpty()) {
                            val builder = LatLngBounds.Builder()
                            for (latLng in latLngs) {
                                builder.include(latLng)
                            }
                            bounds = builder.build()
                            // Fits all shops inside a 300x300 px area with 1 px padding.
                            val cu = CameraUpdateFactory.newLatLngBounds(bounds, 300, 300, 1)
                            mMap.moveCamera(cu)
                        }

                        // Toggle buttons are wired only once shops are loaded, so until then they
                        // have no listener.
                        setupToggleButtons()

                        markerBitmap = null
                        smallMarker = null

                        // Passing this activity as the listener routes row taps to
                        // onClick(position), which reads filteredShops.
                        recyclerViewMagazalar.setLayoutManager(LinearLayoutManager(this@EnYakinTaldedexActivity))
                        recyclerViewMagazalar.setAdapter(
                            StoreListAdapter(
                                this@EnYakinTaldedexActivity,
                                filteredShops,
                                this@EnYakinTaldedexActivity
                            )
                        )

                        toolbar_search_edittext.addTextChangedListener(object : TextWatcher {
                            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

                            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                                // Typing always switches to the list, since the map markers are
                                // not filtered.
                                applyMode(listMode)

                                val text = charSequence.toString()

                                filteredShops.clear()

                                // An empty query restores data in fetch order, so any distance
                                // sort from earlier is lost.
                                if (text.isEmpty()) {
                                    filteredShops.addAll(data)
                                } else {
                                    // The first non-empty query copies data into the shared
                                    // allShops, and every search after that iterates allShops.
                                    if (allShops.isEmpty())
                                        allShops.addAll(data)

                                    val templist = ArrayList<Magaza>()
                                    for (magaza in allShops) {
                                        // Case-insensitive match on ilce, il or name using Turkish
                                        // lowercasing, where "İ" becomes "i" and "I" becomes "ı".
                                        // For example, the query "İZMİR" becomes "izmir" and
                                        // matches a shop whose il is "İzmir".
                                        if ((magaza.ilce!!.lowercase(Locale("tr")))
                                                .contains(text.lowercase(Locale("tr"))) || (magaza.il!!.lowercase(Locale("tr")))
                                                .contains(text.lowercase(Locale("tr"))) || (magaza.name!!.lowercase(Locale("tr")))
                                                .contains(text.lowercase(Locale("tr")))
                                        ) {
                                            templist.add(magaza)
                                        }
                                    }

                                    filteredShops.addAll(templist)
                                }

                                // Searching resets the city choice and hides the picker. Each
                                // filter rebuilds from the full source, so the two filters never
                                // stack.
                                ilSecText.text = ""
                                recyclerViewIller.visibility = View.GONE

                                recyclerViewMagazalar.adapter?.notifyDataSetChanged()
                            }

                            override fun afterTextChanged(editable: Editable?) {}
                        })

                        recyclerViewIller.setLayoutManager(LinearLayoutManager(this@EnYakinTaldedexActivity))

                        // Cities are sorted with a root-locale collator at PRIMARY strength, which
                        // compares base letters only, so case and accent differences such as "Ç"
                        // versus "C" do not change the order.
                        val list = ArrayList(cities.toList())
                        val collator = Collator.getInstance(Locale.ROOT)
                        collator.strength = Collator.PRIMARY
                        list.sortWith { a, b -> collator.compare(a, b) }
                        // The empty entry at position 0 stands for "all cities".
                        list.add(0, "")

                        recyclerViewIller.setAdapter(
                            StringListAdapter(this@EnYakinTaldedexActivity, list, object : ItemActionListener {
                                override fun onItemLongClick(position: Int) {}

                                // "" restores every shop. Any other entry keeps only shops whose
                                // il equals it exactly. The search text is left as it is.
                                override fun onClick(position: Int) {
                                    val il = list[position]
                                    recyclerViewIller.visibility = View.GONE

                                    filteredShops.clear()
                                    if (il == "") {
                                        ilSecText.text = ""
                                        filteredShops.addAll(data)
                                    } else {
                                        ilSecText.text = il

                                        val shopsInCity = ArrayList<Magaza>()
                                        for (magaza in data) {
                                            if (magaza.il == il)
                                                shopsInCity.add(magaza)
                                        }
                                        filteredShops.addAll(shopsInCity)
                                    }

                                    recyclerViewMagazalar.adapter?.notifyDataSetChanged()
                                }
                            })
                        )

                        // Both location permissions are requested only after the list and map are
                        // ready, so a denial leaves a populated screen behind the message.
                        Dexter
                            .withActivity(this@EnYakinTaldedexActivity)
                            .withPermissions(
                                listOf(
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                )
                            )
                            .withListener(object : MultiplePermissionsListener {
                                override fun onPermissionRationaleShouldBeShown(list: MutableList<PermissionRequest>?, token: PermissionToken?) {
                                    // No explanation is shown; the request simply continues to the
                                    // system dialog.
                                    token!!.continuePermissionRequest()
                                }

                                @SuppressLint("MissingPermission")
                                override fun onPermissionsChecked(multiplePermissionsReport: MultiplePermissionsReport?) {
                                    // A null report is ignored and nothing further happens.
                                    if (multiplePermissionsReport != null) {
                                        if (multiplePermissionsReport.areAllPermissionsGranted()) {
                                            // With every provider off, no fix can arrive, so the
                                            // screen closes; return leaves the listener without
                                            // requesting a location.
                                            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                                                this@EnYakinTaldedexActivity.showToast("Konum servisiniz kapalı. Lütfen konum servisinizi açıp tekrar deneyiniz.")
                                                finish()
                                                return
                                            }

                                            // Captured by the navigation button listener, so that
                                            // button keeps pointing at the nearest shop found at
                                            // the first fix.
                                            var nearestLatLng: LatLng? = null

                                            requestLastLocation { location ->
                                                if (marker == null) {
                                                    // Only the first fix gets here: it creates the user
                                                    // marker and runs the one-time nearest-shop setup.
                                                    marker = mMap.addMarker(
                                                        MarkerOptions()
                                                            .position(LatLng(location.latitude, location.longitude))
                                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_my_location_blue_500_24dp))
                                                    )

                                                    // Each tap fetches a fresh fix and moves the user
                                                    // marker through moveToLocation.
                                                    myLocationButton.setOnClickListener {
                                                        requestLastLocation { moveToLocation(it) }
                                                    }

                                                    // -1 means "no distance yet", so the first shop is
                                                    // always taken. For distances [5200, 800, 3100], the
                                                    // loop keeps index 1. If locations is empty, the
                                                    // index stays 0 and getOrNull yields null.
                                                    var shortestIndex = 0
                                                    var shortestDistance = -1f
                                                    for ((index, shopLocation) in locations.withIndex()) {
                                                        // Distance in metres from the shop to the user.
                                                        val distance = shopLocation.distanceTo(location)

                                                        // The index matches data because locations was
                                                        // filled in data order. filteredShops holds the same
                                                        // objects, so the distance written here is also what
                                                        // its sort reads.
                                                        data[index].distance = distance

                                                        if (shortestDistance < 0 || distance < shortestDistance) {
                                                            shortestDistance = distance
                                                            shortestIndex = index
                                                        }
                                                    }

                                                    selectedLatLng = latLngs.getOrNull(shortestIndex)
                                                    nearestLatLng = latLngs.getOrNull(shortestIndex)
                                                    // The camera goes to the user at zoom 12, not to the
                                                    // nearest shop.
                                                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), 12f))

                                                    navigationButton.setOnClickListener {
                                                        // This resets the destination to the nearest shop,
                                                        // undoing any marker tap made since.
                                                        selectedLatLng = nearestLatLng
                                                        launchNavigation()
                                                    }
                                                } else {
                                                    // Once the user marker exists, a new fix only moves
                                                    // that marker and the camera.
                                                    moveToLocation(location)
                                                }

                                                // Set again on every fix, replacing the previous
                                                // listener. Tapping a shop marker routes to it, and
                                                // returning false lets the map's default marker
                                                // handling run as well. Tapping the user marker
                                                // returns true and does nothing.
                                                mMap.setOnMarkerClickListener(object : GoogleMap.OnMarkerClickListener {
                                                    override fun onMarkerClick(m: Marker): Boolean {
                                                        if (m.id != marker!!.id) {
                                                            selectedLatLng = m.position
                                                            launchNavigation()
                                                            return false
                                                        }
                                                        return true
                                                    }
                                                })

                                                if (filteredShops.size > 1)
                                                    // Sorts whatever the current filter shows.
                                                    // compareValues orders a null distance before any
                                                    // number.
                                                    filteredShops.sortWith { p0, p1 -> compareValues(p0.distance, p1.distance) }

                                                recyclerViewMagazalar.adapter?.notifyDataSetChanged()

                                                // On success, this is the only place the loading
                                                // dialog is hidden.
                                                dialogUtils.hideLoading()
                                            }
                                        } else {
                                            // The screen needs location, so dismissing this
                                            // message hides the loading dialog and closes the
                                            // screen.
                                            dialogUtils.showMessage(
                                                "Lokasyon alma iznini kabul etmediğiniz için bu sayfayı kullanamazsınız.",
                                                object : AuthCallback {
                                                    override fun onResult(value: Boolean) {
                                                        dialogUtils.hideLoading()
                                                        finish()
                                                    }
                                                },
                                            )
                                        }
                                    }
                                }
                            })
                            .check()
                    }
                }))
            } else {
                // Cached branch: allShops is known to be non-empty here. The collator sorts the
                // initial list by il and is reused for the city picker.
                val collator = Collator.getInstance(Locale.ROOT)
                collator.strength = Collator.PRIMARY

                filteredShops.clear()
                filteredShops.addAll(allShops)
                // Only filteredShops is sorted. allShops keeps its order, which the index-based
                // lists below depend on.
                filteredShops.sortWith { a, b -> collator.compare(a.il, b.il) }

                latLngs.clear()
                locations.clear()
                for (magaza in allShops) {
                    if (magaza.il != null)
                        cities.add(magaza.il!!)

                    val latLng = LatLng(magaza.lng, magaza.lat)
                    latLngs.add(latLng)

                    val location = Location(LocationManager.GPS_PROVIDER)
                    location.latitude = latLng.latitude
                    location.longitude = latLng.longitude
                    locations.add(location)

                    mMap.addMarker(
                        MarkerOptions()
                            .position(latLng)
                            .title(magaza.name)
                            .snippet(magaza.adres)
                            .icon(BitmapDescriptorFactory.fromBitmap(smallMarker))
                    )
                }

                // This branch is entered only when allShops is non-empty, so the builder always
                // gets at least one point.
                val builder = LatLngBounds.Builder()
                for (latLng in latLngs) {
                    builder.include(latLng)
                }
                bounds = builder.build()
                val cu = CameraUpdateFactory.newLatLngBounds(bounds, 300, 300, 1)
                mMap.moveCamera(cu)

                setupToggleButtons()

                markerBitmap = null
                smallMarker = null

                recyclerViewMagazalar.setLayoutManager(LinearLayoutManager(this@EnYakinTaldedexActivity))
                recyclerViewMagazalar.setAdapter(
                    StoreListAdapter(
                        this@EnYakinTaldedexActivity,
                        filteredShops,
                        this@EnYakinTaldedexActivity
                    )
                )

                // Same flow as the network branch, except that the query matches only ilce and an
                // empty query restores allShops in its stored order.
                toolbar_search_edittext.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

                    override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                        applyMode(listMode)

                        val text = charSequence.toString()

                        filteredShops.clear()

                        if (text.isEmpty()) {
                            filteredShops.addAll(allShops)
                        } else {
                            val templist = ArrayList<Magaza>()
                            for (magaza in allShops) {
                                if ((magaza.ilce!!.lowercase(Locale("tr")))
                                        .contains(text.lowercase(Locale("tr")))
                                ) {
                                    templist.add(magaza)
                                }
                            }

                            filteredShops.addAll(templist)
                        }

                        ilSecText.text = ""
                        recyclerViewIller.visibility = View.GONE

                        recyclerViewMagazalar.adapter?.notifyDataSetChanged()
                    }

                    override fun afterTextChanged(editable: Editable?) {}
                })

                recyclerViewIller.setLayoutManager(LinearLayoutManager(this@EnYakinTaldedexActivity))

                val list = ArrayList(cities.toList())
                list.sortWith { a, b -> collator.compare(a, b) }
                // Position 0 is again the "all cities" entry.
                list.add(0, "")

                recyclerViewIller.setAdapter(
                    StringListAdapter(this@EnYakinTaldedexActivity, list, object : ItemActionListener {
                        override fun onItemLongClick(position: Int) {}

                        override fun onClick(position: Int) {
                            val il = list[position]
                            recyclerViewIller.visibility = View.GONE

                            filteredShops.clear()
                            // "" shows every cached shop. Any other entry keeps only shops whose
                            // il equals it exactly.
                            if (il == "") {
                                ilSecText.text = ""
                                filteredShops.addAll(allShops)
                            } else {
                                ilSecText.text = il

                                val shopsInCity = ArrayList<Magaza>()
                                for (magaza in allShops) {
                                    if (magaza.il == il)
                                        shopsInCity.add(magaza)
                                }
                                filteredShops.addAll(shopsInCity)
                            }

                            recyclerViewMagazalar.adapter?.notifyDataSetChanged()
                        }
                    })
                )

                // Same permission flow as the network branch, except that no loading dialog was
                // shown in this branch.
                Dexter
                    .withActivity(this@EnYakinTaldedexActivity)
                    .withPermissions(
                        listOf(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                        )
                    )
                    .withListener(object : MultiplePermissionsListener {
                        override fun onPermissionRationaleShouldBeShown(list: MutableList<PermissionRequest>?, token: PermissionToken?) {
                            token!!.continuePermissionRequest()
                        }

                        @SuppressLint("MissingPermission")
                        override fun onPermissionsChecked(multiplePermissionsReport: MultiplePermissionsReport?) {
                            if (multiplePermissionsReport != null) {
                                if (multiplePermissionsReport.areAllPermissionsGranted()) {
                                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                                        this@EnYakinTaldedexActivity.showToast("Konum servisiniz kapalı. Lütfen konum servisinizi açıp tekrar deneyiniz.")
                                        finish()
                                        return
                                    }

                                    var nearestLatLng: LatLng? = null

                                    requestLastLocation { location ->
                                        if (marker == null) {
                                            marker = mMap.addMarker(
                                                MarkerOptions()
                                                    .position(LatLng(location.latitude, location.longitude))
                                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_my_location_blue_500_24dp))
                                            )

                                            // Same nearest-shop search. Because allShops is
                                            // non-empty, shortestIndex always points at a real
                                            // entry.
                                            var shortestIndex = 0
                                            var shortestDistance = -1f
                                            for ((index, shopLocation) in locations.withIndex()) {
                                                val distance = shopLocation.distanceTo(location)

                                                // locations follow the order of allShops, not the sorted filteredShops
                                                allShops[index].distance = distance

                                                if (shortestDistance < 0 || distance < shortestDistance) {
                                                    shortestDistance = distance
                                                    shortestIndex = index
                                                }
                                            }

                                            // Initial destination: the nearest shop, reused by the
                                            // navigation button below.
                                            selectedLatLng = latLngs[shortestIndex]
                                            nearestLatLng = latLngs[shortestIndex]
                                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), 12f))

                                            myLocationButton.setOnClickListener {
                                                requestLastLocation { moveToLocation(it) }
                                            }

                                            navigationButton.setOnClickListener {
                                                selectedLatLng = nearestLatLng
                                                launchNavigation()
                                            }
                                        } else {
                                            moveToLocation(location)
                                        }

                                        // Same marker-tap handling as in the network branch: a
                                        // shop marker starts navigation, and the user marker is
                                        // ignored.
                                        mMap.setOnMarkerClickListener(object : GoogleMap.OnMarkerClickListener {
                                            override fun onMarkerClick(m: Marker): Boolean {
                                                if (m.id != marker!!.id) {
                                                    selectedLatLng = m.position
                                                    launchNavigation()
                                                    return false
                                                }
                                                return true
                                            }
                                        })

                                        if (filteredShops.size > 1)
                                            // Distances were written on the allShops objects,
                                            // which are the same objects filteredShops holds.
                                            filteredShops.sortWith { p0, p1 -> compareValues(p0.distance, p1.distance) }

                                        recyclerViewMagazalar.adapter?.notifyDataSetChanged()

                                        dialogUtils.hideLoading()
                                    }
                                } else {
                                    dialogUtils.showMessage(
                                        "Lokasyon alma iznini kabul etmediğiniz için bu sayfayı kullanamazsınız.",
                                        object : AuthCallback {
                                            override fun onResult(value: Boolean) {
                                                // No loading dialog was shown in this branch, so the
                                                // screen just closes.
                                                finish()
                                            }
                                        },
                                    )
                                }
                            }
                        }
                    })
                    .check()
            }
        } catch (e: Exception) {
            // This only covers exceptions thrown while onMapReady runs, such as during bitmap
            // scaling or camera setup. Code in callbacks that run later is outside this try.
            showToast(getString(R.string.bilinmeyen_hata))
            finish()
        }
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onBackPressed() {
        // In list mode, Back first returns to the map; only a second press leaves the screen.
        if (currentMode == listMode) {
            applyMode(mapMode)
            return
        }

        super.onBackPressed()
    }

    override fun onClick(position: Int) {
        // position comes from StoreListAdapter, which shows filteredShops, so both refer to the
        // same entry.
        val selected = filteredShops[position]
        // Coordinates are built in the same (lng, lat) argument order as the markers, so the
        // destination matches the shop's marker.
        selectedLatLng = LatLng(selected.lng, selected.lat)

        launchNavigation()
    }

    override fun onItemLongClick(position: Int) {}

    /**
     * The switch button flips between the two modes. The city button toggles the picker between
     * VISIBLE and GONE.
     */
    private fun setupToggleButtons() {
        taldedexBayilerModeSwitchButton.setOnClickListener {
            if (currentMode == mapMode) applyMode(listMode) else if (currentMode == listMode) applyMode(mapMode)
        }

        ilSecButton.setOnClickListener {
            if (recyclerViewIller.visibility == View.VISIBLE)
                recyclerViewIller.visibility = View.GONE
            else
                recyclerViewIller.visibility = View.VISIBLE
        }
    }

    private fun launchNavigation() {
        // Both ends of the route are required: no user marker before the first fix, or no
        // destination, gives an error toast.
        if (selectedLatLng == null || marker == null) {
            showToast("Bilinmeyen bir hata oluştu!")
            return
        }
        val currentLat = marker!!.position.latitude
        val currentLng = marker!!.position.longitude
        val destinationLat = selectedLatLng!!.latitude
        val destinationLng = selectedLatLng!!.longitude

        // Directions request with saddr set to the user marker and daddr set to the destination,
        // each written as "lat,lng".
        val uri = "http://maps.google.com/maps?f=d&hl=en&saddr=$currentLat,$currentLng&daddr=$destinationLat,$destinationLng"
        val intent = Intent(Intent.ACTION_VIEW, android.net.Uri.parse(uri))

        // resolveActivity returns null when no installed app handles the intent. Otherwise a
        // chooser lets the user pick which app opens the route.
        if (intent.resolveActivity(packageManager) != null)
            startActivity(Intent.createChooser(intent, "Navigasyon için uygulama seçiniz:"))
        else
            showToast("Navigasyonu başlatmak için uygulama bulunamadı!")
    }

    /**
     * The switch button's icon always shows the mode the user can switch to: a map icon while the
     * list is shown, a list icon while the map is shown.
     */
    private fun applyMode(mode: String) {
        if (mode == currentMode) return

        if (mode == listMode) {
            taldedexBayilerListLayout.visibility = View.VISIBLE
            taldedexBayilerMapLayout.visibility = View.GONE
            taldedexBayilerModeSwitchButton.setImageDrawable(resources.getDrawable(R.drawable.ic_map_icon))
        } else if (mode == mapMode) {
            taldedexBayilerListLayout.visibility = View.GONE
            taldedexBayilerMapLayout.visibility = View.VISIBLE
            taldedexBayilerModeSwitchButton.setImageDrawable(resources.getDrawable(R.drawable.ic_list_black_24dp))
        }

        currentMode = mode
    }

    @SuppressLint("MissingPermission")
    private fun requestLastLocation(onLocation: (Location) -> Unit) {
        fusedLocationClient.lastLocation.addOnSuccessListener { location ->
            if (location != null)
                onLocation(location)
            // No fix is kept yet, e.g. after a reboot: the next one is awaited instead.
            else
                locationManager.requestSingleUpdate(Criteria(), { onLocation(it) }, null)
        }
    }

    /**
     * Does nothing before the first fix creates the user marker. It uses zoom 15, closer than the
     * zoom 12 of the first fix.
     */
    private fun moveToLocation(location: Location) {
        if (marker == null) return
        marker!!.position = LatLng(location.latitude, location.longitude)
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), 15f))
    }

    companion object {
        /**
         * Lives in the companion object, so it is shared by every instance of this activity. It is
         * filled by the first non-empty search in the network branch, read by onCreate and
         * onMapReady, and cleared in onDestroy.
         */
        val allShops = ArrayList<Magaza>()
    }
}
