/*
 * Stand-in for Google Play services' location entry point: the fused location client an activity
 * asks for is a LocationStandIn, the last one kept for the test to release a location through.
 */
package tr.com.taldedex.android.stub.host;

import android.app.Activity;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = LocationServices.class, isInAndroidSdk = false)
public class ShadowLocationServices {
    private static LocationStandIn last;

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        last = new LocationStandIn(activity);
        return last;
    }

    /** The client handed to the last activity that asked for one */
    public static LocationStandIn last() {
        return last;
    }
}
