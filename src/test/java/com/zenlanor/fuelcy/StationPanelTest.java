/*
 * Drives the station panel of MainActivity under Robolectric: each test opens the activity with
 * helpers imported from MainMapTest, taps the station marker that AppDriver finds at LAT, then
 * clicks panel buttons and checks views, the favorites preference, the intents started and the
 * toasts shown. The first test covers details, the price list and chart, directions, price and
 * position reports, street view and favourites. The second sends, reads back and deletes this
 * device's rating of the station, comparing the rater count on the panel after each round. Later
 * steps build on the preference and rating state left by earlier ones, so the order of steps
 * within each test matters.
 */
package com.zenlanor.fuelcy;

import static com.zenlanor.fuelcy.MainMapTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.github.mikephil.charting.charts.LineChart;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The station panel and rating a station from it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StationPanelTest {

    /**
     * Returns the drawable resource id that Robolectric recorded when the ImageView's current
     * drawable was created, which lets a test tell which icon, such as ic_heart or ic_heart_red, a
     * button is showing.
     */
    static int icon(MainActivity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void panelShowsDetailsPricesChartAndActions() throws Exception {
        // The streetview_cellular flag is set before the activity opens, ahead of the street view
        // checks below, and the favourites list starts with 1101 so that adding 101 can be shown
        // not to match it as a substring.
        prefs().edit().putBoolean("streetview_cellular", true).putString("favorites", "1101;").commit();
        MainActivity a = open();
        AppDriver.stationMarker(a, LAT).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.slideView).getVisibility());
        assertEquals("GAMMA ENERGY", text(a, R.id.FuelCompany));
        assertEquals("Georgioy A. Ltd", text(a, R.id.Owner));
        assertEquals("1.389 €", text(a, R.id.Price));
        ViewGroup rows = a.findViewById(R.id.sheet_info_layout);
        // Exactly eight info rows are expected, one of which shows two values on separate lines.
        assertEquals(8, rows.getChildCount());
        assertTrue(AppDriver.screenText(rows).contains("22100101\n99100101"));
        // Price list and chart.
        ExpandableRelativeLayout list = a.findViewById(R.id.expandPricelistLayout);
        a.findViewById(R.id.expandPricelistButton).performClick();
        // Expansion of the layout is not immediate, so the rows are counted only once isExpanded
        // reports true.
        AppDriver.idleUntil(list::isExpanded);
        assertEquals(4, ((ViewGroup) list.getChildAt(0)).getChildCount());
        assertTrue(AppDriver.screenText(list).contains("1.529 €"));
        ExpandableRelativeLayout charts = a.findViewById(R.id.expandChartsLayout);
        a.findViewById(R.id.expandChartsButton).performClick();
        AppDriver.idleUntil(charts::isExpanded);
        // getEntryCount sums the entries of every data set in the chart, so three is the total
        // across all lines.
        assertEquals(3, ((LineChart) charts.findViewById(R.id.chart)).getData().getEntryCount());
        // Directions (a maps app is installed).
        Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=35.1632,33.3589"));
        // Registers an activity that resolves this exact geo intent, so the package manager
        // reports a maps app as present; the URI, coordinates included, must match the one the
        // button builds.
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "maps";
        maps.activityInfo.name = "maps.Main";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(geo, maps);
        a.findViewById(R.id.directions_button).performClick();
        // Only the data URI is compared with the registered intent, not its action or the package
        // that handles it.
        assertEquals(geo.getData(), next().getData());
        // Wrong price -> browser; report position -> Corrections for this station.
        a.findViewById(R.id.wrong_price_button).performClick();
        // Both reports first ask for confirmation; pressing the positive button of that dialog is
        // what starts the activity checked on the next line.
        press(DialogInterface.BUTTON_POSITIVE);
        // Only the https scheme is checked, not the address that follows.
        assertTrue(next().getDataString().startsWith("https://"));
        a.findViewById(R.id.report_button).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        Intent fix = next();
        assertEquals(Corrections.class.getName(), fix.getComponent().getClassName());
        // The default of -1 makes a missing correctMode extra fail the check; the station id
        // travels as the string 101, not as a number.
        assertEquals(1, fix.getIntExtra("correctMode", -1));
        assertEquals("101", fix.getStringExtra("stationid"));
        // Street view: the photo, and the intent from it and from the button.
        assertEquals(View.VISIBLE, a.findViewById(R.id.PanoLayout).getVisibility());
        ImageView photo = a.findViewById(R.id.streetviewMain);
        // Picasso hands the decoded photo over after a 200 ms batch delay on the (paused) clock.
        AppDriver.idleUntil(() -> {
            // Each poll advances the paused main looper by 250 ms, which is more than the 200 ms
            // batch delay, before looking for the drawable again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return photo.getDrawable() != null;
        });
        assertNotNull(photo.getDrawable());
        // Tapping the photo asks for confirmation before starting street view, while the button
        // further down starts the same intent directly, with no dialog press between click and
        // check.
        a.findViewById(R.id.streetviewMain).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("google.streetview:cbll=35.1632,33.3589", next().getDataString());
        a.findViewById(R.id.streetview_button).performClick();
        assertEquals("google.streetview:cbll=35.1632,33.3589", next().getDataString());
        // Favourites: whole ids only ("1101;" is not 101), on then off, at most 20.
        assertEquals(R.drawable.ic_heart, icon(a, R.id.favorites_button));
        a.findViewById(R.id.favorites_button).performClick();
        // The new id is appended after the existing entry in the same id-plus-semicolon format,
        // and the icon turns red.
        assertEquals("1101;101;", prefs().getString("favorites", ""));
        assertEquals(R.drawable.ic_heart_red, icon(a, R.id.favorites_button));
        a.findViewById(R.id.favorites_button).performClick();
        // The second click removes only the 101 entry, leaving 1101 untouched.
        assertEquals("1101;", prefs().getString("favorites", ""));
        assertEquals(R.drawable.ic_heart, icon(a, R.id.favorites_button));
        // Nineteen small ids plus 1101 make exactly twenty entries, none of them 101.
        String twenty = "1;2;3;4;5;6;7;8;9;10;11;12;13;14;15;16;17;18;19;1101;";
        prefs().edit().putString("favorites", twenty).commit();
        // The preference was written outside the activity, so the activity is paused and resumed
        // and the marker tapped again before the favourites button is used.
        main.pause().resume();
        AppDriver.stationMarker(a, LAT).performClick();
        a.findViewById(R.id.favorites_button).performClick();
        assertEquals(text(R.string.favorites_many), ShadowToast.getTextOfLatestToast());
        // The refused add leaves the stored string exactly as it was written.
        assertEquals(twenty, prefs().getString("favorites", ""));
    }

    @Test
    public void rateSendFetchAndDelete() throws Exception {
        MainActivity a = open();
        AppDriver.stationMarker(a, LAT).performClick();
        // The rater count is kept as text so that the end of the test can check it is back to the
        // same value after the delete.
        String count = text(a, R.id.Rating_people);
        a.findViewById(R.id.rate_button).performClick();
        // Waits until the rating view held in mapOverlay has been attached to a parent, after
        // which its rating bars can be read.
        AppDriver.idleUntil(() -> a.mapOverlay.getParent() != null);
        RatingBar one = a.mapOverlay.findViewById(R.id.ratingBar1);
        // Zero stars on the first bar shows that this device has no rating for the station yet.
        assertEquals(0f, one.getRating(), 0);
        // No rating yet: delete refused; no stars: send refused.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(text(R.string.rating_delete_button_error), ShadowToast.getTextOfLatestToast());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.rating_stars_error), ShadowToast.getTextOfLatestToast());
        // A refused send leaves the dialog open, so the bars can still be set on it.
        assertTrue(dialog().isShowing());
        one.setRating(4);
        a.ratingBarTwo.setRating(5);
        a.ratingBarThree.setRating(3);
        assertTrue(loads(() -> press(DialogInterface.BUTTON_POSITIVE)));
        assertEquals(text(R.string.rating_submitted), ShadowToast.getTextOfLatestToast());
        // Tapping the marker again reloads the panel, whose rater count must now be one more than
        // the value read at the start.
        AppDriver.stationMarker(a, LAT).performClick();
        assertEquals(Integer.parseInt(count) + 1, Integer.parseInt(text(a, R.id.Rating_people)));
        // The own rating comes back; delete with confirm.
        a.findViewById(R.id.rate_button).performClick();
        AppDriver.idleUntil(() -> a.mapOverlay.getParent() != null);
        // Bars two and three come back as 5 and 3, the values sent above.
        assertEquals(5f, a.ratingBarTwo.getRating(), 0);
        assertEquals(3f, a.ratingBarThree.getRating(), 0);
        // Now that a rating exists, delete asks for confirmation instead of showing the error
        // toast, and the positive button confirms it.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(loads(() -> press(DialogInterface.BUTTON_POSITIVE)));
        AppDriver.stationMarker(a, LAT).performClick();
        // After the delete, the count text equals the one read before the rating was sent.
        assertEquals(count, text(a, R.id.Rating_people));
    }
}
