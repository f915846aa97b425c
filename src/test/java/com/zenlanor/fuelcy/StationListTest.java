/*
 * Robolectric tests of the station list screen on a fixed 411x800 dp screen, reached from the main
 * map's toolbar list image. listIntent loads the map for a given device id, optionally zooms it,
 * clicks the image and returns the captured intent instead of starting the list. open then builds
 * stationList from that intent and waits until its progress bar is gone. The other static helpers
 * find cards by text, read one column of all cards, click views that open dialogs, and wait for
 * toasts. Tests change preferences, network state or intent extras between opens of the same
 * intent to reach other branches of the screen.
 */
package com.zenlanor.fuelcy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;
import backend.FuelServer;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The station list (and rating from its cards): reached from the loaded main map's toolbar list image. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h800dp-xxhdpi")
public class StationListTest {
    /**
     * Set by listIntent; prefs() and the tests read both fields, so every test calls listIntent
     * before using them.
     */
    ActivityController<MainActivity> main;
    Application app;

    /** The main map loaded at Nicosia for the given device, as a returning user sees it. */
    static ActivityController<MainActivity> loadMain(String device) throws Exception {
        // Starts the backend and places the device at the same fix as the other test classes,
        // before the map is built.
        AppDriver.startBackend();
        Application app = AppDriver.prepareDevice(35.1632, 33.3589);
        // The device id is written before the map is built, so the app sees this id from its first
        // read; each test passes its own id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        // Marks the intro as seen, so the map loads stations at once instead of starting the
        // intro.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("viewedIntro", true).putBoolean("firstStart", false).commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Returns only after more than one marker view is shown, that is once the station data is
        // on the map.
        AppDriver.idleUntil(() -> AppDriver.markerViews(main.get()).size() > 1);
        return main;
    }

    /** Loads the main map (zoomed in on Nicosia when zoom > 0) and clicks its toolbar list image. */
    Intent listIntent(String device, float zoom) throws Exception {
        main = loadMain(device);
        app = main.get().getApplication();
        // A zoom of 15 on Nicosia narrows the visible area, so the list's viewport mode shows only
        // two stations; zoom 0 keeps the camera as loaded.
        if (zoom > 0) {
            main.get().map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.1632, 33.3589), zoom));
            AppDriver.idleUntil(() -> true);
        }
        main.get().findViewById(R.id.toolbar_list_image).performClick();
        // Returns the started intent rather than the screen, so tests can open it several times or
        // change its extras first.
        return shadowOf(app).getNextStartedActivity();
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    static stationList open(Intent intent) {
        stationList list = Robolectric.buildActivity(stationList.class, intent).setup().get();
        // A GONE progress bar marks the end of loading; the offline favourites case builds the
        // screen directly without this wait.
        AppDriver.idleUntil(() -> list.progressBar.getVisibility() == View.GONE);
        return list;
    }

    static String title(stationList list) {
        return list.getActionBar().getTitle().toString();
    }

    /** The card whose texts hold the given text. */
    static View card(stationList list, String text) {
        // Cards are the children of the flexbox; the first card whose texts contain the given text
        // is returned, or null if none does.
        ViewGroup cards = list.findViewById(R.id.stationlist_flexbox);
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (AppDriver.screenText(cards.getChildAt(i)).contains(text)) {
                return cards.getChildAt(i);
            }
        }
        return null;
    }

    static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /** One text view of every card, in list order, joined by "|". */
    static String column(stationList list, int id) {
        ViewGroup cards = list.findViewById(R.id.stationlist_flexbox);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < cards.getChildCount(); i++) {
            View view = cards.getChildAt(i).findViewById(id);
            // A hidden view is written as "-" so each card still gives exactly one cell and the
            // order of cards stays visible.
            out.append(view.isShown() ? ((TextView) view).getText() : "-").append('|');
        }
        return out.toString();
    }

    /** Each of the 8 cells starts with a number not below the one before. */
    static void assertSorted(String column) {
        // The bar is escaped because split takes a regular expression; the trailing empty cell
        // after the last bar is dropped, so 8 cards give 8 cells.
        String[] cells = column.split("\\|");
        assertEquals(8, cells.length);
        for (int i = 1; i < cells.length; i++) {
            // Only the number before the first space is compared, for example "3.3 Km" gives 3.3
            // and "1.357 €/lt" gives 1.357; equal neighbours pass.
            assertTrue(column, Double.parseDouble(cells[i].split(" ")[0]) >= Double.parseDouble(cells[i - 1].split(" ")[0]));
        }
    }

    /** Clicks a view and waits for the dialog it opens (at once or after a download). */
    static AlertDialog click(View view) {
        // The dialog shown before the click is kept, so the wait ends only when a different dialog
        // has appeared, including one that arrives after a download.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        view.performClick();
        AppDriver.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a dialog button; returns the dialog shown last. */
    static AlertDialog press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        AppDriver.idleUntil(() -> true);
        // The dialog returned may be a new one opened by the button, such as the delete
        // confirmation, or the same form when it stays open after an error.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void awaitToast(String text) {
        // Waits for this exact text, since toasts from background work can arrive after other
        // toasts or after the click has returned.
        AppDriver.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listsAllStationsAndItsMapButtonCentresTheMainMap() throws Exception {
        Intent intent = listIntent("device-1", 0);
        // The map comes back from the intro, whose Done sets introDone: that resume downloads at the fix.
        ((Global) app).setIntroDone(true);
        // The list is opened only after the map has reloaded at the fix; the map is then paused as
        // the list covers it.
        assertTrue(MainMapTest.loads(() -> main.pause().resume()));
        main.pause();
        stationList list = open(intent);
        assertEquals("Stations (8)", title(list));
        // With no sort chosen, the eight prices appear in ascending order.
        assertEquals("1.329 €|1.339 €|1.359 €|1.365 €|1.375 €|1.389 €|1.409 €|1.449 €|", column(list, R.id.stationlist_price));
        // the station without position (ZERO_RESULTS) and the approximate one cannot be shown on the map
        assertFalse(card(list, "Troodos Mountain Fuel").findViewById(R.id.map_button_list).isEnabled());
        // The map button finishes the list and stores the station as "lat,lon" in Global for the
        // map to read on resume.
        card(list, "Kyriakou Fuel Station").findViewById(R.id.map_button_list).performClick();
        assertTrue(list.isFinishing());
        assertEquals("35.1525,33.3953", ((Global) app).getLastDataset());
        // latestLat is removed here, so a reload at the fix on resume would show up by writing it
        // again.
        prefs().edit().remove("latestLat").commit();
        main.resume();
        CameraPosition camera = main.get().map.getCameraPosition();
        assertEquals(new LatLng(35.1525, 33.3953), camera.target);
        // The resumed map centres on the chosen station at zoom 15 and does not mark data as
        // loaded.
        assertEquals(15f, camera.zoom, 0f);
        assertFalse(((Global) app).getDataLoaded());
        // no reload at the GPS fix follows, which would fit the camera to the stations there
        assertFalse(prefs().contains("latestLat"));
    }

    @Test
    public void viewModesFromTheOptionsMenu() throws Exception {
        // Opened after zooming to 15, so viewport mode shows the two stations inside the camera's
        // bounds.
        stationList list = open(listIntent("device-1", 15));
        shadowOf(list).clickMenuItem(R.id.viewViewport);
        assertEquals("Stations (2)", title(list));
        assertEquals("Pratirio Stroboloy|Georgioy A. Ltd|", column(list, R.id.stationlist_owner));
        // stations with three raters or more, the best service first
        shadowOf(list).clickMenuItem(R.id.view_with_Rating);
        assertEquals("Latsia Motors|Georgioy A. Ltd|Pratirio Stroboloy|", column(list, R.id.stationlist_owner));
        // no favourites yet: back to all stations
        shadowOf(list).clickMenuItem(R.id.viewFavorites);
        // Favourites mode with an empty list shows an error toast and keeps all eight stations.
        assertEquals(app.getString(R.string.favorites_error), ShadowToast.getTextOfLatestToast());
        assertEquals("Stations (8)", title(list));
        card(list, "Latsia Motors").findViewById(R.id.favorite_button_list).performClick();
        shadowOf(list).clickMenuItem(R.id.viewFavorites);
        // The favourites view loads its stations asynchronously, so the test waits for the title
        // to change before reading the cards.
        AppDriver.idleUntil(() -> title(list).startsWith("Favourites"));
        assertEquals("Favourites (1)", title(list));
        assertEquals("Latsia Motors|", column(list, R.id.stationlist_owner));
    }

    @Test
    public void savedFavouritesViewAndEmptyRefresh() throws Exception {
        Intent intent = listIntent("empty-refresh", 0);
        // saved favourites view without favourites: all stations
        prefs().edit().putString("viewType", "byFavorites").commit();
        assertEquals("Stations (8)", title(open(intent)));
        // a sort chosen before the favourites answer (offline here) sorts the cached list
        prefs().edit().putString("viewType", "byFavorites").putString("favorites", "105;").commit();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // The network is saved and removed, so the favourites request cannot run and the sort acts
        // on the list the screen already holds.
        shadowOf(cm).setActiveNetworkInfo(null);
        stationList list = Robolectric.buildActivity(stationList.class, intent).setup().get();
        shadowOf(list).clickMenuItem(R.id.sortPrice);
        assertEquals("Latsia Motors|", column(list, R.id.stationlist_owner));
        // the refresh after a rating finds no station of the chosen brand: an empty list
        shadowOf(cm).setActiveNetworkInfo(network);
        FuelServer own = FuelServer.start(0, null);
        // The app takes its server address from the fuelcy.server property, pointed here at a
        // separate server; finally restores AppDriver's server for the following tests.
        System.setProperty("fuelcy.server", "http://127.0.0.1:" + own.getPort());
        try {
            // Only brand "8" is allowed, so the refresh after rating finds no matching station.
            prefs().edit().putString("viewType", "viewAll").putStringSet("brands", Collections.singleton("8")).commit();
            stationList shown = open(intent);
            AlertDialog form = rate(shown);
            // All three bars are set to 4, so the form passes its no-stars check and is sent.
            for (int id : new int[]{R.id.ratingBar1, R.id.ratingBar2, R.id.ratingBar3}) {
                ((RatingBar) form.findViewById(id)).setRating(4);
            }
            form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            awaitToast(app.getString(R.string.rating_submitted));
            // Sending reloads the list, so the test waits for the progress bar again before
            // reading the empty result.
            AppDriver.idleUntil(() -> shown.progressBar.getVisibility() == View.GONE);
            assertEquals("Stations (0)", title(shown));
            assertEquals(0, ((ViewGroup) shown.findViewById(R.id.stationlist_flexbox)).getChildCount());
        } finally {
            own.stop();
            System.setProperty("fuelcy.server", "http://127.0.0.1:" + AppDriver.server.getPort());
        }
    }

    @Test
    public void sortsAndCostEstimates() throws Exception {
        Intent intent = listIntent("device-1", 0);
        stationList list = open(intent);
        // The Strovolos card is read in the default order before any sort is applied.
        View strovolos = card(list, "Pratirio Stroboloy");
        // 2 x 3.3 km x 7 l/100 km x 1.329 = 0.61; 30 EUR buy 1.357 EUR/l with the trip
        assertEquals("3.3 Km", text(strovolos, R.id.stationlist_distance_text));
        assertEquals("0.61 €", text(strovolos, R.id.stationlist_surcharge_text));
        assertEquals("1.357 €/lt", text(strovolos, R.id.stationlist_total_text));
        shadowOf(list).clickMenuItem(R.id.sortDistance);
        // Each sort is checked on the column it orders; the surcharge sort orders by the per-litre
        // total including the trip.
        assertSorted(column(list, R.id.stationlist_distance_text));
        shadowOf(list).clickMenuItem(R.id.sortSurcharge);
        assertSorted(column(list, R.id.stationlist_total_text));
        // Sorting moves cards but does not change their computed values.
        assertEquals("1.357 €/lt", text(card(list, "Pratirio Stroboloy"), R.id.stationlist_total_text));
        shadowOf(list).clickMenuItem(R.id.sortPrice);
        assertSorted(column(list, R.id.stationlist_price));

        // without a location: no cost row, no distance or surcharge sort, a stored surcharge sort falls back to price
        prefs().edit().putString("sortType", "bySurcharge").commit();
        // The copy keeps the original intent whole for the later open; the location and distance
        // extras are removed only from the copy.
        Intent noFix = new Intent(intent);
        noFix.removeExtra("currentlat");
        noFix.removeExtra("currentlon");
        noFix.removeExtra("distance");
        list = open(noFix);
        // The price item is checked because a surcharge sort cannot be applied without a location.
        assertTrue(shadowOf(list).getOptionsMenu().findItem(R.id.sortPrice).isChecked());
        assertFalse(card(list, "Pratirio Stroboloy").findViewById(R.id.stationlist_charges_layout).isShown());
        shadowOf(list).clickMenuItem(R.id.sortDistance);
        assertEquals(app.getString(R.string.sortDistanceError), ShadowToast.getTextOfLatestToast());

        // a search more than 50 km from the location: no cost row, no surcharge sort
        list = open(new Intent(intent).putExtra("distance", 60.0));
        assertFalse(card(list, "Pratirio Stroboloy").findViewById(R.id.stationlist_charges_layout).isShown());
        shadowOf(list).clickMenuItem(R.id.sortSurcharge);
        assertEquals(app.getString(R.string.distance_far), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouritesAddRemoveAndLimit() throws Exception {
        Intent intent = listIntent("device-1", 0);
        StringBuilder others = new StringBuilder();
        // Builds "1;2;…;18;", eighteen ids that are not on the list.
        for (int i = 1; i <= 18; i++) {
            others.append(i).append(';');
        }
        // 19 entries; 9101 must not mark station 101
        prefs().edit().putString("favorites", others + "9101;").commit();
        stationList list = open(intent);
        // Station 101 shows the plain heart, so "9101;" is not taken as a match for 101.
        assertEquals(R.drawable.ic_heart, heart(list, "Georgioy A. Ltd"));
        card(list, "Georgioy A. Ltd").findViewById(R.id.favorite_button_list).performClick();
        assertEquals(app.getString(R.string.action_add_favorite_done), ShadowToast.getTextOfLatestToast());
        // The new id is appended at the end, giving 20 entries.
        assertEquals(others + "9101;101;", prefs().getString("favorites", ""));
        assertEquals(R.drawable.ic_heart_red, heart(list, "Georgioy A. Ltd"));
        // 20 entries: no more
        card(list, "Latsia Motors").findViewById(R.id.favorite_button_list).performClick();
        assertEquals(app.getString(R.string.favorites_many), ShadowToast.getTextOfLatestToast());
        // Removing a favourite first asks for confirmation, so the click waits for that dialog.
        AlertDialog confirm = click(card(list, "Georgioy A. Ltd").findViewById(R.id.favorite_button_list));
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.action_remove_favorite_done), ShadowToast.getTextOfLatestToast());
        // The exact string shows that only "101;" was removed and "9101;" kept.
        assertEquals(others + "9101;", prefs().getString("favorites", ""));
        assertEquals(R.drawable.ic_heart, heart(list, "Georgioy A. Ltd"));
    }

    static int heart(stationList list, String text) {
        // The shadow's getCreatedFromResId gives the drawable resource the button shows, which
        // tells the plain heart from the red one.
        return shadowOf(((ImageButton) card(list, text).findViewById(R.id.favorite_button_list)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rateFromACard() throws Exception {
        // The id "list-rater" keeps this test's ratings apart from those of the other tests.
        stationList list = open(listIntent("list-rater", 0));
        AlertDialog form = rate(list);
        // no stars: an error, and nothing is stored
        form = press(form, DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.rating_stars_error), ShadowToast.getTextOfLatestToast());
        press(form, DialogInterface.BUTTON_NEGATIVE);
        form = rate(list);
        // Reopened after cancelling: all bars read 0.0, so nothing was stored.
        assertEquals("0.0 0.0 0.0", bars(form));
        // nothing to delete yet
        form = press(form, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(app.getString(R.string.rating_delete_button_error), ShadowToast.getTextOfLatestToast());
        ((RatingBar) form.findViewById(R.id.ratingBar1)).setRating(4);
        ((RatingBar) form.findViewById(R.id.ratingBar2)).setRating(5);
        ((RatingBar) form.findViewById(R.id.ratingBar3)).setRating(3);
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast(app.getString(R.string.rating_submitted));
        // A successful send leaves Global's map-ready flag true.
        assertTrue(((Global) app).getMapReady());
        form = rate(list);
        assertEquals("4.0 5.0 3.0", bars(form));
        // Delete now opens a confirmation dialog instead of an error.
        AlertDialog confirm = press(form, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(app.getString(R.string.rating_delete_notice), shadowOf(confirm).getMessage().toString());
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        awaitToast(app.getString(R.string.rating_delete_submitted));
        // After the confirmed delete, the reloaded form shows no stars again.
        assertEquals("0.0 0.0 0.0", bars(rate(list)));
    }

    /** Waits for the list (reloaded after a send or delete) and opens the rating form of one card. */
    static AlertDialog rate(stationList list) {
        // Sending and deleting reload the list and rebuild its cards, so the card is looked up
        // only after loading ends.
        AppDriver.idleUntil(() -> list.progressBar.getVisibility() == View.GONE);
        return click(card(list, "Kyriakou Fuel Station").findViewById(R.id.rate_button_list));
    }

    static String bars(AlertDialog form) {
        // Float.toString gives forms such as "4.0", joined by single spaces.
        return ((RatingBar) form.findViewById(R.id.ratingBar1)).getRating() + " " + ((RatingBar) form.findViewById(R.id.ratingBar2)).getRating()
                + " " + ((RatingBar) form.findViewById(R.id.ratingBar3)).getRating();
    }

    @Test
    public void wrongPriceAndOfflineDialogs() throws Exception {
        stationList list = open(listIntent("device-1", 0));
        View card = card(list, "Latsia Motors");
        // The check button opens the wrong-price dialog, and its positive button starts an
        // ACTION_VIEW intent.
        AlertDialog wrongPrice = click(card.findViewById(R.id.check_button_list));
        assertEquals(app.getString(R.string.wrong_price_title), shadowOf(wrongPrice).getTitle().toString());
        press(wrongPrice, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        // Going offline after the list has loaded makes the rate button show the no-internet
        // dialog instead of the form.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AlertDialog offline = click(card.findViewById(R.id.rate_button_list));
        assertEquals(app.getString(R.string.no_internet), shadowOf(offline).getMessage().toString());
        // The negative button closes the offline dialog, and press returns it no longer showing.
        assertFalse(press(offline, DialogInterface.BUTTON_NEGATIVE).isShowing());
        // Viewport mode while offline shows an error toast and leaves all eight stations listed.
        shadowOf(list).clickMenuItem(R.id.viewViewport);
        assertEquals(app.getString(R.string.viewportError), ShadowToast.getTextOfLatestToast());
        assertEquals("Stations (8)", title(list));
    }
}
