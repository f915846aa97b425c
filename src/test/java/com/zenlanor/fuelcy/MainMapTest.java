/*
 * Tests the main map activity under Robolectric against the local backend that AppDriver starts,
 * using static helpers the tests share. Progress is counted by loads(), which reads by reflection
 * a list field named events from the FirebaseAnalytics instance. loads(Runnable) and start(int)
 * compare that count before and after an action to know a dataset download was drawn. open() is
 * the common start: backend up, a fix at LAT/LON, intro flagged as seen, and one start-up
 * download. The remaining helpers read the latest dialog, toast, started intent and camera, and
 * drive the long-press options and the drawer menu.
 */
package com.zenlanor.fuelcy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.lang.reflect.Field;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main map (intro, download, long-press options, fuel type, drawer, location) and its rules, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainMapTest {
    /**
     * The fix open() gives the device; a station marker sits at LAT, which the back-key test
     * clicks.
     */
    static final double LAT = 35.1632, LON = 33.3589;
    /**
     * Replaced by every start(), so pause() and resume() always act on the most recent activity.
     */
    static ActivityController<MainActivity> main;

    /**
     * The default preferences of the test application; tests seed and read keys such as
     * viewedIntro, defaultLat, latestLat, ftype and dataset there.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Dataset downloads finished so far (each ends with one analytics event). */
    static int loads() {
        try {
            Field events = FirebaseAnalytics.class.getDeclaredField("events");
            events.setAccessible(true);
            return ((List<?>) events.get(FirebaseAnalytics.getInstance(null))).size();
        } catch (ReflectiveOperationException e) {
            // Turns the checked reflection failure into a test failure, so callers need no throws
            // clause.
            throw new AssertionError(e);
        }
    }

    /** Runs the action; true when a dataset download it started has been drawn. */
    static boolean loads(Runnable action) {
        // The count is taken before run(), so a download that finishes while the action runs is
        // still counted.
        int n = loads();
        action.run();
        AppDriver.idleUntil(() -> loads() > n);
        // Returns the comparison instead of asserting, so callers wrap it in assertTrue with their
        // own message context.
        return loads() > n;
    }

    /** Starts the map (controller in main) and waits for the given number of downloads. */
    static MainActivity start(int downloads) {
        // Counted before setup(), because setup() itself starts the start-up download; start(0)
        // returns without waiting.
        int n = loads();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        AppDriver.idleUntil(() -> loads() >= n + downloads);
        return main.get();
    }

    /** A later start (intro seen) with a GPS fix in Nicosia: the start-up download done. */
    static MainActivity open() throws Exception {
        AppDriver.startBackend();
        AppDriver.prepareDevice(LAT, LON);
        prefs().edit().putBoolean("viewedIntro", true).putBoolean("firstStart", false).commit();
        // Waits for exactly the one start-up download that a later start performs.
        return start(1);
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message() {
        // String.valueOf turns a missing message into the text "null" instead of throwing.
        return String.valueOf(shadowOf(dialog()).getMessage());
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        AppDriver.idleUntil(() -> true);
    }

    static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when no activity was started since the last call, which is how a skipped intro
     * is asserted.
     */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static CameraPosition camera(MainActivity a) {
        return a.map.getCameraPosition();
    }

    /** Long-presses the map at (300, 400) and picks the option (none when below 0); returns the options. */
    static CharSequence[] longPress(MainActivity a, int item) {
        ((MapFragment) a.getFragmentManager().findFragmentById(R.id.map)).getView().performLongClick(300, 400);
        // The long press shows an options dialog; its items are read before any choice is made.
        CharSequence[] items = shadowOf(dialog()).getItems();
        // A negative index leaves the dialog open so the labels can be inspected, for example the
        // auto-zoom label at index 4.
        if (item >= 0) {
            shadowOf(dialog()).clickOnItem(item);
            AppDriver.idleUntil(() -> true);
        }
        return items;
    }

    static void menu(MainActivity a, int id) {
        ((NavigationView) a.findViewById(R.id.leftDrawer)).getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void firstStartShowsIntroThenStationsAndMessages() throws Exception {
        AppDriver.startBackend();
        // No viewedIntro flag is seeded here, so this start counts as the first one.
        AppDriver.prepareDevice(LAT, LON);
        MainActivity a = start(1);
        assertEquals(IntroActivity.class.getName(), next().getComponent().getClassName());
        // Seven markers are drawn while the station count reads 8, because one station has no
        // position to place.
        assertEquals(7, AppDriver.markerViews(a).size());
        assertEquals("1.329", text(a, R.id.mopricenumber));
        assertEquals("1.377", text(a, R.id.minprice));
        assertEquals("1.449", text(a, R.id.maxpricenumber));
        assertEquals("8", text(a, R.id.stationscount));
        // The first download shows nothing; the second shows the server message once (the promo waits for TimesRun > 1).
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        assertTrue(loads(() -> menu(a, R.id.action_refresh)));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(text(R.string.message), shadowOf(dialog()).getTitle());
        assertEquals("Οι τιμές ενημερώνονται καθημερινά.", message());
        assertTrue(loads(() -> menu(a, R.id.action_refresh)));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Second start: no intro, the promo once.
        MainActivity b = start(1);
        assertNull(next());
        // Only the promo is added, making two dialogs in total; the refresh after it adds none.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(text(R.string.promo_message), shadowOf(dialog()).getTitle());
        assertTrue(loads(() -> menu(b, R.id.action_refresh)));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void longPressOptions() throws Exception {
        MainActivity a = open();
        CharSequence[] items = longPress(a, -1);
        // Seven options; index 4 names the auto-zoom state it would switch to, so it reads "off"
        // while auto-zoom is on.
        assertEquals(7, items.length);
        assertEquals("Turn auto-zoom off", items[4]);
        // 1 without a default: error toast; 2 saves the map centre; 1 then loads there.
        longPress(a, 1);
        assertEquals(text(R.string.default_location_unknown), ShadowToast.getTextOfLatestToast());
        // The centre is captured before option 2 saves it, so the saved strings can be compared
        // with String.valueOf of the same doubles.
        LatLng centre = camera(a).target;
        longPress(a, 2);
        assertEquals(String.valueOf(centre.latitude), prefs().getString("defaultLat", ""));
        assertEquals(String.valueOf(centre.longitude), prefs().getString("defaultLon", ""));
        // Loading at the saved default also records it as the latest position.
        assertTrue(loads(() -> longPress(a, 1)));
        assertEquals(String.valueOf(centre.latitude), prefs().getString("latestLat", ""));
        // 0 loads around the pressed point; 5 loads at the latest point again, 6 at the previous one.
        LatLng pressed = a.map.getProjection().fromScreenLocation(new Point(300, 400));
        assertTrue(loads(() -> longPress(a, 0)));
        assertEquals(String.valueOf(pressed.latitude), prefs().getString("latestLat", ""));
        // Option 5 reloads the latest point, which stays the pressed one. Option 6 then goes back
        // to the previous point, the saved centre.
        assertTrue(loads(() -> longPress(a, 5)));
        assertEquals(String.valueOf(pressed.latitude), prefs().getString("latestLat", ""));
        assertTrue(loads(() -> longPress(a, 6)));
        assertEquals(String.valueOf(centre.latitude), prefs().getString("latestLat", ""));
        // 3 fits the stations.
        a.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(34.7, 32.5), 8));
        longPress(a, 3);
        assertTrue(a.allowedBounds.contains(camera(a).target));
        // 4 toggles auto-zoom and the array.
        longPress(a, 4);
        // The toggle is stored under autozoom; true is the default when the key is missing.
        assertFalse(prefs().getBoolean("autozoom", true));
        assertEquals("Turn auto-zoom on", longPress(a, -1)[4]);
    }

    @Test
    public void fuelTypeDialogReloads() throws Exception {
        MainActivity a = open();
        a.findViewById(R.id.main_select_ftype).performClick();
        // Item index 1 is stored as ftype "2", and the reload shows that fuel's lowest price,
        // 1.479.
        assertTrue(loads(() -> shadowOf(dialog()).clickOnItem(1)));
        assertEquals("2", prefs().getString("ftype", ""));
        assertEquals("1.479", text(a, R.id.mopricenumber));
        a.findViewById(R.id.main_select_ftype).performClick();
        // Picking the type already in use shows no progress bar and closes the dialog.
        shadowOf(dialog()).clickOnItem(1);
        assertEquals(View.GONE, a.findViewById(R.id.progressBar1).getVisibility());
        assertFalse(dialog().isShowing());
    }

    @Test
    public void drawerMenuAndBackKey() throws Exception {
        MainActivity a = open();
        assertTrue(loads(() -> menu(a, R.id.action_refresh)));
        // The two arrays are matched by index, so each drawer action must stay beside its screen
        // class.
        int[] ids = {R.id.action_tolist, R.id.action_ratings, R.id.action_mapkey, R.id.action_about, R.id.action_settings, R.id.action_faq};
        Class<?>[] screens = {stationList.class, RatingList.class, IntroActivity.class, AboutActivity.class, SetPreferenceActivity.class, FaqActivity.class};
        for (int i = 0; i < ids.length; i++) {
            menu(a, ids[i]);
            assertEquals(screens[i].getName(), next().getComponent().getClassName());
        }
        menu(a, R.id.action_privacy);
        // Privacy opens a view intent whose data is the policy address.
        assertEquals("https://fuelcy.cy/privacy-policy-en/", next().getDataString());
        menu(a, R.id.action_disclaimer);
        // The disclaimer is a dialog, not a new screen.
        assertEquals(text(R.string.disclaimer), message());
        // Back: hides the open panel, then the exit toast, then a second back within 2 s finishes.
        AppDriver.stationMarker(a, LAT).performClick();
        View panel = a.findViewById(R.id.slideView);
        assertEquals(View.VISIBLE, panel.getVisibility());
        a.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(a.isFinishing());
        // With no panel open, the first back press only shows the exit toast; the next one within
        // the window finishes the activity.
        a.onBackPressed();
        assertEquals(text(R.string.press_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void noLocationDialogsAndPermissionResult() throws Exception {
        AppDriver.startBackend();
        Application app = AppDriver.prepareDevice(LAT, LON);
        // Both location permissions are denied before the activity starts.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        prefs().edit().putBoolean("viewedIntro", true).putBoolean("firstStart", false).commit();
        // Just back from the intro, whose Done sets introDone.
        ((Global) app).setIntroDone(true);
        // No download is expected without a location, so start waits for none.
        MainActivity a = start(0);
        // Intro viewed, no permission: the dialogs, one offering to ask for the permission.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(text(R.string.location_unavailable_message), message());
        assertEquals(View.VISIBLE, dialog().getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        press(DialogInterface.BUTTON_NEUTRAL);
        // The permission request uses code 99, the same code passed to onRequestPermissionsResult
        // further down.
        assertEquals(99, shadowOf(a).getLastRequestedPermission().requestCode);
        // Permission but no fix: the dialog again, nothing loads.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Clears the last known location of every provider, so granting the permission still
        // leaves no fix.
        for (String provider : lm.getAllProviders()) {
            shadowOf(lm).setLastKnownLocation(provider, null);
        }
        ((Global) app).setIntroDone(true);
        main.pause().resume();
        // No latestLat means no download ran on this resume, yet the location-unavailable dialog
        // was shown once more.
        assertFalse(prefs().contains("latestLat"));
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        assertEquals(text(R.string.location_unavailable_message), message());
        // The permission result with a fix: camera there, then the download.
        AppDriver.prepareDevice(LAT, LON);
        a.onRequestPermissionsResult(99, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(new LatLng(LAT, LON).toString(), camera(a).target.toString());
        // The fix from the result is shown at zoom 12.
        assertEquals(12f, camera(a).zoom, 0);
        // An empty action just waits for the download the permission result already started.
        assertTrue(loads(() -> { }));
        assertEquals(7, AppDriver.markerViews(a).size());
    }

    @Test
    public void followMeCameraIdleRefreshAndOutsideBounds() throws Exception {
        // Set before open() so the activity starts with follow-me on.
        prefs().edit().putBoolean("follow_me", true).commit();
        MainActivity a = open();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.1428);
        fix.setLongitude(33.3421);
        // The simulated fix is delivered to the listener, and the camera follows it.
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        AppDriver.idleUntil(() -> true);
        assertEquals(35.1428, camera(a).target.latitude, 1e-9);
        // Panned (zoom 12) outside the loaded stations but inside Cyprus: a new download there.
        assertTrue(loads(() -> a.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(34.70, 33.02), 12))));
        assertEquals("34.7", prefs().getString("latestLat", ""));
        // Outside Cyprus: the dialog, whose button moves the map back.
        int shown = ShadowDialog.getShownDialogs().size();
        // Latitude 37.5 lies outside the allowed area, so only the outside-bounds dialog appears.
        a.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(37.5, 33.0), 12));
        AppDriver.idleUntil(() -> true);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(text(R.string.outside_bounds), message());
        press(DialogInterface.BUTTON_NEGATIVE);
        // The negative button brings the camera back to a latitude between 34.35 and 35.82.
        assertTrue(camera(a).target.latitude < 35.82 && camera(a).target.latitude > 34.35);
        // With only the approximate permission, follow-me listens to the network provider.
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        // Only the fine permission is withdrawn. After the resume there are no GPS requests and
        // exactly one network request.
        shadowOf(a.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.pause().resume();
        assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        assertEquals(1, shadowOf(lm).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
    }

    @Test
    public void stationsPriceBandsOutsidersAndDefaultMarker() throws Exception {
        // A saved default location adds a titled home marker alongside the stations.
        prefs().edit().putString("defaultLat", "35.0").putString("defaultLon", "33.2").commit();
        MainActivity a = open();
        StringBuilder bands = new StringBuilder();
        View home = null;
        for (View view : AppDriver.markerViews(a)) {
            Marker marker = (Marker) view.getTag();
            // The home marker is the only one with a title; every other marker's tag holds station
            // details.
            if (marker.getTitle() != null) {
                home = view;
                continue;
            }
            StationDetails station = (StationDetails) marker.getTag();
            int color = station.getPriceColor();
            // Each station adds its id and a band letter: g for green, r for red, b for blue, and
            // ? for any other colour.
            bands.append(station.getId()).append(color == 0xFF148E16 ? "g " : color == 0xFFE00000 ? "r " : color == 0xFF0000CF ? "b " : "? ");
        }
        // 1.329 .. 1.449: below 1.347 green, above 1.431 red.
        assertEquals("101b 102g 103b 104g 105b 106b 112r ", bands.toString());
        // One station has no position, and the label puts the count before the resource text.
        assertEquals("1 " + text(R.string.additional_one), text(a, R.id.nolatlong));
        assertEquals(new LatLng(35.0, 33.2).toString(), ((Marker) home.getTag()).getPosition().toString());
        // Clicking the home marker shows a toast and centres there at zoom 13.
        home.performClick();
        assertEquals(text(R.string.default_location_marker), ShadowToast.getTextOfLatestToast());
        assertEquals(13f, camera(a).zoom, 0);
        assertEquals(35.0, camera(a).target.latitude, 1e-9);
        // One station placed: the bounds keep a margin around it; none placed: the camera stays.
        String dataset = prefs().getString("dataset", "").replaceAll("<ac>[A-Z_]+</ac>", "<ac>ZERO_RESULTS</ac>");
        prefs().edit().putString("dataset", dataset.replaceFirst("ZERO_RESULTS", "ROOFTOP")).commit();
        a.loadStations();
        // With one placed station the bounds are 0.02 degrees tall.
        assertEquals(0.02, a.allowedBounds.northeast.latitude - a.allowedBounds.southwest.latitude, 1e-9);
        a.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(34.9, 33.6), 9));
        prefs().edit().putString("dataset", dataset).commit();
        // With no placed stations, loading leaves the camera exactly where it was moved.
        a.loadStations();
        assertEquals(new LatLng(34.9, 33.6).toString(), camera(a).target.toString());
    }

    @Test
    public void offlineDialogOnFirstOfEveryFiveCalls() throws Exception {
        MainActivity a = open();
        // A null active network makes every refresh fail offline.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int shown = ShadowDialog.getShownDialogs().size();
        menu(a, R.id.action_refresh);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        // The first offline call shows the long no-internet message.
        assertTrue(message().startsWith(text(R.string.no_internet_long)));
        for (int i = 0; i < 4; i++) {
            menu(a, R.id.action_refresh);
        }
        // The next four calls add no dialog; the sixth call, which starts the next group of five,
        // shows it again.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        menu(a, R.id.action_refresh);
        assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());
        // Closing it redraws the saved dataset.
        a.map.clear();
        // The map is cleared first, so the seven markers after the negative button come from
        // redrawing the saved dataset.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(7, AppDriver.markerViews(a).size());
    }

    @Test
    public void globalHandOffAndServerSetting() throws Exception {
        MainActivity a = open();
        // Request URLs start with the server property followed by a slash, so the tests reach
        // whichever server it points to.
        assertTrue(MainActivity.buildApiUrl("=8Sa2N2").startsWith(System.getProperty("fuelcy.server") + "/"));
        Global global = (Global) a.getApplication();
        global.setDataLoaded(true);
        // The hand-off position is a "lat,lon" string; on resume the map centres there at zoom 15
        // and clears the loaded flag.
        global.setLastDataset("35.1428,33.3421");
        main.pause().resume();
        assertEquals(new LatLng(35.1428, 33.3421).toString(), camera(a).target.toString());
        assertEquals(15f, camera(a).zoom, 0);
        assertFalse(global.getDataLoaded());
        a.map.clear();
        // With mapReady set, the resume redraws the seven stations on the cleared map and then
        // resets the flag.
        global.setMapReady(true);
        main.pause().resume();
        assertEquals(7, AppDriver.markerViews(a).size());
        assertFalse(global.getMapReady());
    }
}
