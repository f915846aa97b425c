/*
 * Tests the position-correction screen under Robolectric, opening it the way the main map does.
 * Each test starts its own FuelServer on a free port, points the "fuelcy.server" property at it,
 * and opens the main map at a fixed fix. open() then pauses the map, builds Corrections from the
 * intent the map started, and waits for list rows. The tests pick a row, drag its marker with
 * synthetic touch events and send the correction. stop() shuts the private server and points the
 * property back at AppDriver's shared server, so later tests reach that one.
 */
package com.zenlanor.fuelcy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import backend.FuelServer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Position corrections, started from the main map as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class CorrectionsTest {
    /**
     * Created in start() and stopped in stop(); its port is read when the property is set.
     */
    private FuelServer server;
    private Application app;
    private ActivityController<MainActivity> main;

    @Before
    public void start() throws Exception {
        // The shared backend is still started, because stop() later reads AppDriver.server's port
        // to restore the property.
        AppDriver.startBackend();
        // Own backend: the corrections sent here stay out of the shared stand-in's data.
        server = FuelServer.start(0, null);
        // Port 0 let the system pick a free port, read back here. The property has to be set
        // before the activity is built, since the app builds its request URLs from it.
        System.setProperty("fuelcy.server", "http://127.0.0.1:" + server.getPort());
        // Gives the device a location fix at these coordinates and returns the application used
        // for the shadow lookups below.
        app = AppDriver.prepareDevice(35.1632, 33.3589);
        // Marks the intro as seen and this as a later start, so the map does not launch
        // IntroActivity. Otherwise that intro intent would come out of getNextStartedActivity()
        // ahead of Corrections.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("viewedIntro", true).putBoolean("firstStart", false).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the start-up download has drawn stations; the tests then use those markers
        // and the count of stations without a position.
        AppDriver.idleUntil(() -> AppDriver.markerViews(main.get()).size() > 1);
    }

    @After
    public void stop() {
        server.stop();
        // Restores the shared server's address for whatever runs next in this JVM.
        System.setProperty("fuelcy.server", "http://127.0.0.1:" + AppDriver.server.getPort());
    }

    /**
     * Pauses the map, as leaving it for another screen would, then runs Corrections through
     * setup(). It returns only once the list has a row, so callers can safely take child 0.
     */
    private Corrections open(Intent intent) {
        main.pause();
        Corrections corrections = Robolectric.buildActivity(Corrections.class, intent).setup().get();
        AppDriver.idleUntil(() -> rows(corrections).getChildCount() > 0);
        return corrections;
    }

    private static LinearLayout rows(Corrections corrections) {
        return corrections.findViewById(R.id.correctlist);
    }

    /** Drags the marker view by dy pixels, as a finger would. */
    private static void drag(View marker, float dy) {
        // All three events share down time t. The move comes 50 ms later and the release 100 ms
        // later, both dy pixels from the view's centre, so a negative dy drags upward.
        long t = SystemClock.uptimeMillis();
        float x = marker.getWidth() / 2f, y = marker.getHeight() / 2f;
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
        AppDriver.idleUntil(() -> true);
    }

    @Test
    public void stationWithoutPositionIsPlacedAndSent() {
        MainActivity activity = main.get();
        // This view shows how many stations lack a position; clicking it starts Corrections, which
        // is read back as the next started activity.
        activity.findViewById(R.id.nolatlong).performClick();
        Corrections corrections = open(shadowOf(app).getNextStartedActivity());
        // The first visit shows the instructions once.
        assertEquals(corrections.getString(R.string.correctinfo), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        LinearLayout list = rows(corrections);
        // Only one station lacks a position, and its row carries its id in brackets.
        assertEquals(1, list.getChildCount());
        assertTrue(AppDriver.screenText(list).contains("(107)"));

        // Choosing the row puts that station's marker on the correction map.
        list.getChildAt(0).performClick();
        AppDriver.idleUntil(() -> true);
        View markerView = AppDriver.markerViews(corrections).get(0);
        Marker marker = (Marker) markerView.getTag();
        assertTrue(marker.isDraggable());
        // Send stays disabled until the marker has actually moved; the drag below enables it.
        assertFalse(shadowOf(corrections).getOptionsMenu().findItem(R.id.action_send).isEnabled());
        drag(markerView, -30);
        assertTrue(shadowOf(corrections).getOptionsMenu().findItem(R.id.action_send).isEnabled());
        // The dragged position is kept so street view and the refreshed main map can be checked
        // against it.
        double lat = marker.getPosition().latitude, lon = marker.getPosition().longitude;
        assertNotEquals(34.9520, lat, 1e-4);

        // A successful send ends with the submitted toast, so the test waits for that text rather
        // than a fixed time.
        shadowOf(corrections).clickMenuItem(R.id.action_send);
        AppDriver.idleUntil(() -> corrections.getString(R.string.correction_submitted).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(corrections.getString(R.string.correction_submitted), ShadowToast.getTextOfLatestToast());

        // Map types, help and street view at the corrected position.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) corrections.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(ready -> map[0] = ready);
        // getMapAsync answers through a callback, so the map is captured into the one-slot array
        // and awaited.
        AppDriver.idleUntil(() -> map[0] != null);
        // Each menu item sets one map type: satellite gives hybrid, ground gives terrain, road
        // gives normal.
        shadowOf(corrections).clickMenuItem(R.id.mapsatelliteCorrect);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map[0].getMapType());
        shadowOf(corrections).clickMenuItem(R.id.mapgroundCorrect);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map[0].getMapType());
        shadowOf(corrections).clickMenuItem(R.id.maproadCorrect);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map[0].getMapType());
        // Help shows the same instructions dialog as the first visit.
        shadowOf(corrections).clickMenuItem(R.id.action_correct_help);
        assertEquals(corrections.getString(R.string.correctinfo), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Street view receives the corrected position as two double extras, compared exactly since
        // nothing rounds them.
        shadowOf(corrections).clickMenuItem(R.id.action_correct_streetview);
        Intent street = shadowOf(app).getNextStartedActivity();
        assertEquals(streetview.class.getName(), street.getComponent().getClassName());
        assertEquals(lat, street.getDoubleExtra("streetviewlat", 0), 1e-9);
        assertEquals(lon, street.getDoubleExtra("streetviewlon", 0), 1e-9);

        // Back on the map, the next download (refresh) draws the station at its new position, placed (ROOFTOP).
        main.resume();
        ((NavigationView) activity.findViewById(R.id.leftDrawer)).getMenu().performIdentifierAction(R.id.action_refresh, 0);
        // Finds the main-map marker by the corrected latitude, which is only there if the refresh
        // returned the sent position.
        AppDriver.idleUntil(() -> AppDriver.stationMarker(activity, lat) != null);
        Marker drawn = (Marker) AppDriver.stationMarker(activity, lat).getTag();
        assertEquals(lon, drawn.getPosition().longitude, 1e-9);
        // The marker's tag holds the station details; after a correction their accuracy reads
        // ROOFTOP.
        assertEquals("ROOFTOP", ((StationDetails) drawn.getTag()).getAccuracy());
    }

    @Test
    public void reportButtonListsTheStationAndSendFailuresAreShown() throws Exception {
        MainActivity activity = main.get();
        // The station at the fix latitude is opened, so its panel and report button are showing.
        AppDriver.stationMarker(activity, 35.1632).performClick();
        AppDriver.idleUntil(() -> true);
        activity.findViewById(R.id.report_button).performClick();
        // The report button asks for confirmation first; only the positive button starts
        // Corrections.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idleUntil(() -> true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The report route passes correctMode 1; getIntExtra would return 0 if the extra were
        // absent.
        assertEquals(1, intent.getIntExtra("correctMode", 0));
        // The list needs no location permission.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Corrections corrections = open(intent);
        LinearLayout list = rows(corrections);
        assertEquals(1, list.getChildCount());
        // In this mode the list holds only the reported station, 101.
        assertTrue(AppDriver.screenText(list).contains("(101)"));
        list.getChildAt(0).performClick();
        AppDriver.idleUntil(() -> true);
        // Moving the marker enables send for the two send attempts below.
        drag(AppDriver.markerViews(corrections).get(0), -30);

        // Offline: a dialog, nothing sent.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored after the offline check.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network is how the offline state is simulated.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(corrections).clickMenuItem(R.id.action_send);
        assertEquals(corrections.getString(R.string.no_internet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The backend answers an error: an error toast.
        shadowOf(cm).setActiveNetworkInfo(network);
        // A local HTTP server on a free port that answers every path with status 500 and no body,
        // since a length of -1 means no body.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        // The address is switched after Corrections opened, so the error toast shows the send
        // reads the property when it sends.
        System.setProperty("fuelcy.server", "http://127.0.0.1:" + failing.getAddress().getPort());
        shadowOf(corrections).clickMenuItem(R.id.action_send);
        String error = corrections.getString(R.string.send_error);
        AppDriver.idleUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // Delay 0 stops the failing server at once.
        failing.stop(0);
    }
}
