/*
 * Stand-in for the map that Google Play services would build: the map fragment's getMapAsync hands
 * the screen a MapStandIn, kept on this shadow for the test to read (Shadow.extract of the fragment).
 */
package tr.com.taldedex.android.stub.host;

import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SupportMapFragment.class, isInAndroidSdk = false)
public class ShadowSupportMapFragment {
    private MapStandIn map;

    /**
     * Calls back at once; the real fragment calls back later on the main thread.
     */
    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) map = new MapStandIn();
        callback.onMapReady(map.getMap());
    }

    /** The map handed to the screen, or null when it has not asked for one */
    public MapStandIn getMap() {
        return map;
    }
}
