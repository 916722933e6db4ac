/*
 * Tests LocationWrap start and stop against Robolectric's LocationManager, reading back which
 * providers got requests and at what interval. start takes JSON parameters, after init with an
 * activity that holds the fine location permission. A fix simulated on GPS is reverse geocoded by
 * a shadow Geocoder that returns one fixed address. The result reaches the game as a
 * "key_location" message with coordinates, city and street. Each test ends with onDestroy.
 */
package com.jalsania.sdk.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.jalsania.Game;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The Config shadow replaces Geocoder.getFromLocation for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationWrapTest.OneStreetGeocoder.class)
public class LocationWrapTest {

    /** A geocoder that knows one street. */
    @Implements(Geocoder.class)
    public static class OneStreetGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "1 Main St, Springfield");
            address.setLocality("Springfield");
            address.setThoroughfare("Main St");
            return Collections.singletonList(address);
        }
    }

    private LocationManager startWith(String param) {
        Activity activity = Game.launch().get();
        // The permission is granted before init and start, which run next.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationWrap.init(activity);
        LocationWrap.start(param);
        return activity.getSystemService(LocationManager.class);
    }

    @Test
    public void continuousFixesReachTheGameWithTheAddress() throws Exception {
        // With continuous on and accuracy "Device_Sensors", only the GPS provider is expected to
        // get a request, at the 5000 ms interval; the network provider gets none.
        LocationManager manager = startWith("{\"continuous\":true,\"interval\":5000,\"accuracy\":\"Device_Sensors\"}");
        assertEquals(5000, shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
        assertTrue(shadowOf(manager).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.8);
        fix.setLongitude(-89.6);
        shadowOf(manager).simulateLocation(fix);
        // Runs the queued listener and geocoding work on the main looper before the message is
        // read.
        ShadowLooper.idleMainLooper();

        JSONObject message = Game.messages("key_location").get(0);
        assertEquals(61, message.getInt("errorCode"));
        assertEquals(39.8, message.getDouble("lat"), 1e-9);
        assertEquals(-89.6, message.getDouble("long"), 1e-9);
        assertEquals("Springfield", message.getString("city"));
        assertEquals("Main St", message.getString("street"));

        LocationWrap.stop("{}");
        // stop with empty parameters must remove the GPS request.
        assertTrue(shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        LocationWrap.onDestroy();
    }

    @Test
    public void oneShotLocationAsksWithoutInterval() {
        LocationManager manager = startWith("{\"continuous\":false,\"interval\":5000}");
        // A one-shot request goes to the network provider with interval 0, although 5000 was
        // passed, so the interval counts only for continuous updates.
        assertEquals(0, shadowOf(manager).getLocationRequests(LocationManager.NETWORK_PROVIDER).get(0).getIntervalMillis());
        LocationWrap.onDestroy();
    }
}
