/*
 * Tests the ratings list screen. ratingsIntent loads the main map through StationListTest.loadMain
 * for a named device, rates one station by its id, waits for the confirmation toast, and takes the
 * intent started by the drawer's ratings action. open() builds RatingList from that intent and
 * returns once its progress bar is gone. One test edits a rating and follows the map button back
 * to the main map; the other deletes the only rating and then opens the list offline. Each test
 * passes its own device name to loadMain.
 */
package com.zenlanor.fuelcy;

import static com.zenlanor.fuelcy.StationListTest.awaitToast;
import static com.zenlanor.fuelcy.StationListTest.click;
import static com.zenlanor.fuelcy.StationListTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** My ratings: reached from the drawer of the loaded main map after this device rated a station. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h800dp-xxhdpi")
public class RatingListTest {
    /**
     * Id of the station rated in ratingsIntent; its card is the only one in the list.
     */
    static final String LATSIA = "5b1e0c2a-0105-4f3e-9a51-c0ffee000105";
    ActivityController<MainActivity> main;
    Application app;

    /** Rates station 105 from the main map, then picks "my ratings" in its drawer. */
    Intent ratingsIntent(String device) throws Exception {
        main = StationListTest.loadMain(device);
        app = main.get().getApplication();
        // All three scores are 4, which the list's first bar and the form's second bar show later.
        main.get().submitRating(LATSIA, "send", 4, 4, 4);
        awaitToast(app.getString(R.string.rating_submitted));
        ((NavigationView) main.get().findViewById(R.id.leftDrawer)).getMenu().performIdentifierAction(R.id.action_ratings, 0);
        // The drawer action starts RatingList; its intent is returned so a test can open the
        // screen, and open it again.
        return shadowOf(app).getNextStartedActivity();
    }

    static RatingList open(Intent intent) {
        RatingList list = Robolectric.buildActivity(RatingList.class, intent).setup().get();
        // A hidden progress bar means the list load has finished and the cards are in place.
        AppDriver.idleUntil(() -> list.progressBar.getVisibility() == View.GONE);
        return list;
    }

    static View firstCard(RatingList list) {
        return ((ViewGroup) list.findViewById(R.id.stationlist_flexbox)).getChildAt(0);
    }

    static float service(View card) {
        return ((RatingBar) card.findViewById(R.id.Rating_bar1_list)).getRating();
    }

    @Test
    public void listsMyRatingsEditsOneAndItsMapButtonCentresTheMainMap() throws Exception {
        Intent intent = ratingsIntent("ratings-1");
        // Pauses the map first, so the map button can later resume it and its camera can be read.
        main.pause();
        RatingList list = open(intent);
        // The title carries the number of ratings, one here.
        assertEquals("My ratings (1)", list.getActionBar().getTitle().toString());
        assertTrue(AppDriver.screenText(firstCard(list)).contains("Latsia Motors"));
        assertEquals(4f, service(firstCard(list)), 0f);
        assertFalse(firstCard(list).findViewById(R.id.is24h_stationlist).isShown());
        AlertDialog form = click(firstCard(list).findViewById(R.id.rate_button_list));
        assertEquals(4f, ((RatingBar) form.findViewById(R.id.ratingBar2)).getRating(), 0f);
        ((RatingBar) form.findViewById(R.id.ratingBar1)).setRating(5);
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast(app.getString(R.string.rating_submitted));
        AppDriver.idleUntil(() -> service(firstCard(list)) == 5f);
        assertEquals(5f, service(firstCard(list)), 0f);
        firstCard(list).findViewById(R.id.map_button_list).performClick();
        // The map button closes the list, leaving the main map to centre on the station.
        assertTrue(list.isFinishing());
        // read as onResume leaves it; the reload it starts answers only when the looper runs next
        main.resume();
        CameraPosition camera = main.get().map.getCameraPosition();
        // The rated station's position is shown at zoom 15.
        assertEquals(new LatLng(35.0975, 33.3750), camera.target);
        assertEquals(15f, camera.zoom, 0f);
    }

    @Test
    public void noStarsDeleteToAnEmptyListAndOffline() throws Exception {
        Intent intent = ratingsIntent("ratings-2");
        RatingList list = open(intent);
        AlertDialog form = click(firstCard(list).findViewById(R.id.rate_button_list));
        ((RatingBar) form.findViewById(R.id.ratingBar3)).setRating(0);
        form = press(form, DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.rating_stars_error), ShadowToast.getTextOfLatestToast());
        // The neutral button asks for confirmation before deleting.
        AlertDialog confirm = press(form, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(app.getString(R.string.rating_delete_title), shadowOf(confirm).getTitle().toString());
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        // the list reloads empty: an error, and the screen closes
        awaitToast(app.getString(R.string.rating_list_error));
        assertTrue(list.isFinishing());

        // Offline, opening the same intent shows the no-internet dialog, and the screen stays open
        // until its negative button is pressed.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RatingList offline = open(intent);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.no_internet), shadowOf(dialog).getMessage().toString());
        assertFalse(offline.isFinishing());
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(offline.isFinishing());
    }
}
