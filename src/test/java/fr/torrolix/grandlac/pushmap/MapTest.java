/*
 * Drives the station map behind the map button: it waits for the GoogleMap and its four station
 * markers, taps markers and the map, and checks the camera target and the sliding details panel.
 * Marker taps only settle after panel() runs the main looper and the layout's scroll, so each
 * panel check goes through it. The permission test reads the request intent the activity started,
 * returns a result for it, then moves the simulated device to see where the camera goes.
 */
package fr.torrolix.grandlac.pushmap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import fr.torrolix.grandlac.App;
import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.fragments.AbstractMapFragment;
import fr.torrolix.grandlac.helper.ConfigurationHelper;
import fr.torrolix.grandlac.mvp.productlist.ProductFragment;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The station map behind the map button of the home and shop screens. */
public class MapTest extends PushMapTestBase {

    /**
     * The configured city centre in at() format, the camera target expected whenever the map does
     * not follow the user.
     */
    private static final String CITY = at(new LatLng(ConfigurationHelper.getGeoLocalisationLatitudeCity(), ConfigurationHelper.getGeoLocalisationLongitudeCity()));

    /**
     * Intent extra key under which the permission request carries the names asked; the answer
     * built below sends the names back under it too.
     */
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    /** The shown screen's map, once the renderer has it ready. */
    private GoogleMap openMap() {
        // The map button toggles between tickets and map, so this must only be called while the
        // map is hidden.
        click(R.id.fab_map_access);
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((MapView) shown().getView().findViewById(R.id.panel_map_content)).getMapAsync(map::set);
        waitFor("map", () -> map.get() != null);
        // The wait only ends once exactly four markers, one per station, are on the map.
        waitFor("station markers", () -> map.get().getMarkers().size() == 4);
        return map.get();
    }

    private TreeMap<Object, Marker> byStation(GoogleMap map) {
        // Keys markers by tag in sorted order, so the stations list as S1 to S4; a repeated tag
        // keeps only the last marker, and a null tag makes the TreeMap throw.
        TreeMap<Object, Marker> markers = new TreeMap<>();
        for (Marker m : map.getMarkers()) markers.put(m.getTag(), m);
        return markers;
    }

    private String title() {
        return ((TextView) shown().getView().findViewById(R.id.panel_station_details_title)).getText().toString();
    }

    private static String at(LatLng p) {
        // Uses Double.toString on each part, so a fix at 49.5000, 0.1150 reads as "49.5,0.115".
        return p.latitude + "," + p.longitude;
    }

    /** The panel's state once its slide has run. */
    private PanelState panel() {
        SlidingUpPanelLayout panel = shown().getView().findViewById(R.id.sliding_layout);
        // Twenty 50 ms steps give the slide one simulated second.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            panel.computeScroll(); // the renderer's frames
        }
        return panel.getPanelState();
    }

    private static Location fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /** The device gets a new fix, past the 20 s the app's location request asks between updates. */
    private static void moveDevice(Location l) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        // Stamps the fix with the elapsed-realtime clock just advanced by the idle, so it carries
        // the simulated time of its delivery.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) App.getContext().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        idle();
    }

    @Test
    public void stationMapJob() {
        shadowOf(App.getInstance()).grantPermissions(ACCESS_FINE_LOCATION);
        logIn();
        GoogleMap map = openMap();
        assertEquals(View.GONE, shown().getView().findViewById(R.id.panel_home_main).getVisibility());
        TreeMap<Object, Marker> markers = byStation(map);
        assertEquals("[S1, S2, S3, S4]", markers.keySet().toString());
        for (Marker m : markers.values()) {
            LatLng p = m.getPosition();
            // The bounds are strict, so a marker exactly on a configured limit fails; the message
            // names its position.
            assertTrue(at(p), p.latitude > ConfigurationHelper.getGeoLocalisationMinLatitude() && p.latitude < ConfigurationHelper.getGeoLocalisationMaxLatitude()
                    && p.longitude > ConfigurationHelper.getGeoLocalisationMinLongitude() && p.longitude < ConfigurationHelper.getGeoLocalisationMaxLongitude());
        }
        // No fix has been simulated in this test, and the camera starts on the city centre with
        // the panel hidden.
        assertEquals(CITY, at(map.getCameraPosition().target));
        assertEquals(PanelState.HIDDEN, panel());

        // Tapping S3 puts its name in the panel and slides the panel to collapsed, not fully open.
        map.clickMarker(markers.get("S3"));
        assertEquals("Gare", title());
        assertEquals(PanelState.COLLAPSED, panel());
    }

    @Test
    public void panelFollowsTapsAndBack() {
        shadowOf(App.getInstance()).grantPermissions(ACCESS_FINE_LOCATION);
        logIn();
        GoogleMap map = openMap();
        map.clickMarker(byStation(map).get("S1"));
        assertEquals(PanelState.COLLAPSED, panel());
        // A tap on the map away from the markers hides the panel.
        map.clickMap(new LatLng(49.49, 0.11));
        assertEquals(PanelState.HIDDEN, panel());
        // Back first closes the panel, then leaves the map to the screen's own Back.
        map.clickMarker(byStation(map).get("S2"));
        assertEquals("Plage municipale", title());
        assertEquals(PanelState.COLLAPSED, panel());
        // Activity Back with the panel showing hides it instead of leaving the screen.
        controller.get().onBackPressed();
        assertEquals(PanelState.HIDDEN, panel());
        // With the panel already hidden the fragment no longer consumes Back and returns false.
        assertFalse(((AbstractMapFragment<?, ?, ?>) shown()).onBackPressed());
        // The map button again shows the tickets.
        click(R.id.fab_map_access);
        assertEquals(View.VISIBLE, shown().getView().findViewById(R.id.panel_home_main).getVisibility());
        assertEquals(View.GONE, shown().getView().findViewById(R.id.panel_map_container_with_station_details).getVisibility());
    }

    /** The system's permission screen, asked for the location, answers as the user chose. */
    private void answerPermissionScreen(boolean grant) {
        // The activity's permission request shows up as an activity started for result; its intent
        // is both checked and answered.
        Intent asked = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        String[] names = asked.getStringArrayExtra(PERMISSION_NAMES);
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, names);
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The result only reaches the activity's callback, so a grant is also applied to the app
        // for later permission checks to pass.
        if (grant) shadowOf(App.getInstance()).grantPermissions(names);
        // Denial is carried by the results array, not by the result code, which is RESULT_OK
        // either way.
        shadowOf(controller.get()).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putExtra(PERMISSION_NAMES, names).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        idle();
    }

    @Test
    public void locationPermissionAskedWhenMissing() {
        logIn();
        // No permission was granted in this test, so opening the map raises the request answered
        // below.
        GoogleMap map = openMap();
        // Refused: the device's moves are not followed.
        answerPermissionScreen(false);
        // After the refusal even a delivered fix leaves the camera on the city centre.
        moveDevice(fix(49.4950, 0.1100));
        assertEquals(CITY, at(map.getCameraPosition().target));

        // The shop's map asks again; granted, a position outside the stations' area leaves the city
        // centre, one inside centres the map on the user.
        click(R.id.fab_map_access);
        // The map button click above closed the home's map before the shop is opened.
        click(R.id.btn_to_shop);
        waitFor("shop", () -> shown() instanceof ProductFragment);
        GoogleMap shopMap = openMap();
        assertEquals(View.VISIBLE, shown().getView().findViewById(R.id.panel_map_container_with_station_details).getVisibility());
        answerPermissionScreen(true);
        moveDevice(fix(45.69, 5.91));
        assertEquals(CITY, at(shopMap.getCameraPosition().target));
        moveDevice(fix(49.5000, 0.1150));
        // Polled rather than checked once, as the camera may move only after the fix has been
        // handled.
        waitFor("camera on the user", () -> at(shopMap.getCameraPosition().target).equals("49.5,0.115"));
    }
}
