/*
 * Robolectric tests that drive the Nearby ATMs screen and its map through the app. Each test
 * starts a stub back end, grants the location and phone permissions and enables GPS. It then logs
 * in as eng1, opens the Calls tab and presses Nearby ATMs. The device position comes from
 * position(), which feeds a fix into the shadow LocationManager. started() picks the next activity
 * of a given class out of those started. A fix must be simulated before the press, because the
 * screen reports " Location Not found" when it has none. Tests configured with
 * LocationNeedsPermission swap in a location shadow that throws until ACCESS_FINE_LOCATION is
 * granted, so the permission-result path can be exercised.
 */
package com.obnedor.apparcrm;

import static com.obnedor.apparcrm.AppTestSupport.alert;
import static com.obnedor.apparcrm.AppTestSupport.alertMessage;
import static com.obnedor.apparcrm.AppTestSupport.login;
import static com.obnedor.apparcrm.AppTestSupport.start;
import static com.obnedor.apparcrm.AppTestSupport.startTab;
import static com.obnedor.apparcrm.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;


import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.obnedor.apparcrm.helper.Connection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackEndServer;

/** Issue 10: nearby ATMs and their map, from LoginActivity -> Calls tab -> Nearby ATMs, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class NearbyAtmJobsTest {
    /**
     * Replaced for every test by up() and stopped by down(), so no test sees another's server
     * state.
     */
    BackEndServer server;
    Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance for each test method, so these initializers fetch the
     * LocationManager of that test's application.
     */
    LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @Before
    public void up() throws Exception {
        // Every login and lookup in the test goes to this stub, which is passed to login(server,
        // ...).
        server = BackEndServer.start(0);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        // Without an enabled GPS provider the simulated fixes below would not reach the app's
        // location code.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void down() {
        server.stop();
    }

    /** The device's position, as the location host reports it. */
    void position(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // The fix is stamped with the current time so it counts as recent.
        l.setTime(System.currentTimeMillis());
        // The shadow keeps this as the last known location and also delivers it to any registered
        // listener. That is how both the initial lookup and the map-follow tests see it.
        shadowOf(lm).simulateLocation(l);
    }

    static Intent started(Activity from, Class<?> cls) {
        // Hands null back to waitFor until an intent for cls turns up. Any intent for another
        // class is taken off the queue along the way and lost.
        return waitFor(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            // Intents with no component, such as implicit ones, are skipped rather than failing
            // the comparison.
            return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()) ? i : null;
        });
    }

    /** Logs in as eng1, opens the Calls tab and presses Nearby ATMs. */
    FindNearbyATM openNearbyAtms(Runnable beforePress) {
        // Login and the tab start run before beforePress, so network or session changes made there
        // affect only the Nearby ATMs screen.
        NewPendingCalls calls = startTab(login(server, "eng1", "eng1pass"), "Tab 1");
        beforePress.run();
        calls.findViewById(R.id.nearby_ATM).performClick();
        // start is given the intent the Calls tab fired, with no parent activity.
        return (FindNearbyATM) start(started(calls, FindNearbyATM.class), null);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheNearestAtmsFirst() {
        position(12.95, 77.61);
        FindNearbyATM atms = openNearbyAtms(() -> { });
        // The list has no adapter until the lookup has finished, so waiting for it waits for the
        // data.
        ListAdapter rows = waitFor(() -> atms.list.getAdapter());

        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, atms.list);
            // getCreatedFromResId gives the drawable resource behind the status icon. The green
            // resource is recorded as UP and any other as DOWN.
            int icon = shadowOf(((ImageView) row.findViewById(R.id.st_color)).getDrawable()).getCreatedFromResId();
            shown.append(text(row, R.id.findatmtitle)).append(' ').append(text(row, R.id.findatmartist)).append(' ')
                    .append(text(row, R.id.text_atm_distance)).append(icon == R.drawable.green ? " UP" : " DOWN").append('|');
        }
        // Rows come nearest first from 12.95,77.61. For ATM002 at 12.9352,77.6245, 0.0148° of
        // latitude is about 1.65 km and 0.0145° of longitude is about 1.57 km, giving
        // sqrt(1.65²+1.57²) ≈ 2.28 km. ATM001 works out to about 2.92 km the same way.
        assertEquals("ATM002 First Bank 2.28 km DOWN|ATM001 First Bank 2.92 km UP|ATM004 City Bank 6.19 km UP"
                + "|ATM003 City Bank 9.64 km UP|", shown.toString());
    }

    @Test
    public void mapMarksEachAtmAndFollowsTheDevice() {
        position(12.95, 77.61);
        FindNearbyATM atms = openNearbyAtms(() -> { });
        // The map button is pressed only after the list is loaded, so the map starts with the ATM
        // rows.
        waitFor(() -> atms.list.getAdapter());
        atms.findViewById(R.id.findatmmap).performClick();
        MapsViewActivity maps = (MapsViewActivity) start(started(atms, MapsViewActivity.class), null);
        GoogleMap map = ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

        StringBuilder marks = new StringBuilder();
        // Each marker is recorded as title/snippet@lat,lng, with the icon checked against the
        // pushpin resource.
        for (Marker m : map.getMarkers()) {
            marks.append(m.getTitle()).append('/').append(m.getSnippet()).append('@').append(m.getPosition().latitude)
                    .append(',').append(m.getPosition().longitude).append(m.getIcon().getResourceId() == R.drawable.pushpin ? " pin|" : " ?|");
        }
        // Markers keep the list's distance order. The title is the bank name and the snippet is
        // the ATM id.
        assertEquals("First Bank/ATM002@12.9352,77.6245 pin|First Bank/ATM001@12.9716,77.5946 pin|"
                + "City Bank/ATM004@12.9081,77.6476 pin|City Bank/ATM003@13.0358,77.597 pin|", marks.toString());
        // The camera starts at zoom 17.
        assertEquals(17f, map.getCameraPosition().zoom, 0f);

        // A second fix is fed in once the map is open, to check that the camera moves with the
        // device.
        position(12.99, 77.6);
        // The wait is on the camera reaching the new latitude, so the longitude assert below reads
        // the updated target.
        waitFor(() -> map.getCameraPosition().target != null && map.getCameraPosition().target.latitude == 12.99);
        assertEquals(77.6, map.getCameraPosition().target.longitude, 0);
    }

    @Test
    public void noPositionOrNoNetwork() {
        // No fix has been simulated in this test yet, so the screen finds no location.
        FindNearbyATM atms = openNearbyAtms(() -> { });
        // The toast text, leading space included, is compared exactly.
        assertEquals(" Location Not found", ShadowToast.getTextOfLatestToast());
        assertNull(atms.list.getAdapter());

        // With a fix now set, the second pass can only fail on the network.
        position(12.95, 77.61);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        FindNearbyATM offline = openNearbyAtms(() -> {
            // Both the mobile and wifi network types are marked disconnected before the press, so
            // the screen sees no network at all.
            for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
                shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                        type, 0, true, NetworkInfo.State.DISCONNECTED));
            }
        });
        assertEquals(" No Network Found", ShadowToast.getTextOfLatestToast());
        assertNull(offline.list.getAdapter());
    }

    @Test
    public void endedSessionGoesBackToLogin() {
        position(12.95, 77.61);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        FindNearbyATM atms = openNearbyAtms(() -> {
            // Ends the server session with the GUID the login stored, before the press. The
            // screen's lookup then runs on a session the server no longer accepts.
            SoapObject logout = new SoapObject("Synergy.CRM/", "Logout");
            logout.addProperty("guid", prefs.getString("GUID", ""));
            try {
                // Sent to the URL the login saved in URL_LINK.
                new Connection().checkprogress(logout, "Synergy.CRM/Logout", prefs.getString("URL_LINK", ""));
            } catch (Exception e) {
                // Runnable cannot throw checked exceptions, so any failure is rethrown as an
                // AssertionError to fail the test.
                throw new AssertionError(e);
            }
        });
        assertEquals("Invalid Session", alertMessage());
        // The neutral button of the Invalid Session alert is what leaves the screen.
        alert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The return to LoginActivity carries finishingallact=yes.
        assertEquals("yes", started(atms, LoginActivity.class).getStringExtra("finishingallact"));
        // The stored GUID is cleared to an empty string, not removed; a removed key would read as
        // the null default.
        assertEquals("", prefs.getString("GUID", null));
    }

    /** LocationManager as a device has it: reading or following the location without the permission throws. */
    @Implements(LocationManager.class)
    public static class LocationNeedsPermission extends ShadowLocationManager {
        /**
         * Reads the permission from the running application, so grants and denials made through
         * shadowOf(app) take effect at once.
         */
        static void check() {
            if (RuntimeEnvironment.getApplication().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED)
                throw new SecurityException("ACCESS_FINE_LOCATION not granted");
        }

        /**
         * Calls through to the normal shadow once the permission is held, so simulated fixes still
         * work.
         */
        @Implementation
        protected Location getLastKnownLocation(String provider) {
            check();
            return super.getLastKnownLocation(provider);
        }

        @Implementation
        protected void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
            check();
            super.requestLocationUpdates(provider, minTime, minDistance, listener);
        }
    }

    /** Logs in, opens the Calls tab and presses Nearby ATMs with the location not yet allowed. */
    ActivityController<FindNearbyATM> openNearbyAtmsAskingForLocation() {
        // The fix is set before the screen opens, so one is waiting once location is allowed.
        position(12.95, 77.61);
        NewPendingCalls calls = startTab(login(server, "eng1", "eng1pass"), "Tab 1");
        // The permissions are denied only after login has run with them granted, so only the
        // Nearby ATMs screen and its map meet the denial.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        calls.findViewById(R.id.nearby_ATM).performClick();
        // Returns the controller rather than the activity so callers can reach the activity and
        // drive its lifecycle.
        return Robolectric.buildActivity(FindNearbyATM.class, started(calls, FindNearbyATM.class)).setup();
    }

    static void allowLocation(Activity asking) {
        // The shadow grant comes first, so LocationNeedsPermission.check passes when the callback
        // below reads the location.
        shadowOf((Application) asking.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Delivers a granted result for request code 124 straight to the activity, as the system
        // would after the user allows it.
        asking.onRequestPermissionsResult(124, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @Test
    @Config(shadows = LocationNeedsPermission.class)
    public void nearbyAtmsAreListedOnceTheLocationIsAllowed() {
        ActivityController<FindNearbyATM> atms = openNearbyAtmsAskingForLocation();
        // While location is denied, no lookup has filled the list.
        assertNull(atms.get().list.getAdapter());
        allowLocation(atms.get());
        // Once allowed, the lookup runs and lists all four ATMs of the stub.
        assertEquals(4, waitFor(() -> atms.get().list.getAdapter()).getCount());
    }

    @Test
    @Config(shadows = LocationNeedsPermission.class)
    public void mapFollowsTheDeviceOnceAllowedAndStopsWhenClosed() {
        FindNearbyATM atms = openNearbyAtmsAskingForLocation().get();
        atms.findViewById(R.id.findatmmap).performClick();
        ActivityController<MapsViewActivity> maps = Robolectric.buildActivity(MapsViewActivity.class,
                started(atms, MapsViewActivity.class)).setup();
        // While denied, the map has registered no GPS updates.
        assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        allowLocation(maps.get());
        // After the grant, the map registers for GPS updates, and the fix below is delivered
        // through that registration.
        waitFor(() -> !shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        position(12.99, 77.6);
        GoogleMap map = ((SupportMapFragment) maps.get().getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        assertEquals(12.99, waitFor(() -> map.getCameraPosition().target).latitude, 0);

        // Back, then the full pause/stop/destroy, must drop every location registration, GPS and
        // network alike.
        maps.get().onBackPressed();
        maps.pause().stop().destroy();
        assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        assertTrue(shadowOf(lm).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void mapLeavesOutRowsWithAnEmptyValueAndKeepsTheOthersTogether() {
        // Five parallel lists. A2 and A4 have no coordinates and A3 has no bank name, so only A1
        // and A5 are complete.
        Intent rows = new Intent(app, MapsViewActivity.class)
                .putStringArrayListExtra("BankId", new java.util.ArrayList<>(java.util.Arrays.asList("A1", "A2", "A3", "A4", "A5")))
                .putStringArrayListExtra("BankName", new java.util.ArrayList<>(java.util.Arrays.asList("B1", "B2", "", "B4", "B5")))
                .putStringArrayListExtra("Latitude", new java.util.ArrayList<>(java.util.Arrays.asList("12.1", "", "12.3", "", "12.5")))
                .putStringArrayListExtra("Longitude", new java.util.ArrayList<>(java.util.Arrays.asList("77.1", "", "77.3", "", "77.5")));
        MapsViewActivity maps = Robolectric.buildActivity(MapsViewActivity.class, rows).setup().get();
        StringBuilder marks = new StringBuilder();
        for (Marker m : ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMap().getMarkers())
            marks.append(m.getTitle()).append('/').append(m.getSnippet()).append('@').append(m.getPosition().latitude).append('|');
        // Only the complete rows get markers. A5 keeps B5 and 12.5, so the lists stay aligned by
        // index after the skipped rows.
        assertEquals("B1/A1@12.1|B5/A5@12.5|", marks.toString());
    }
}
