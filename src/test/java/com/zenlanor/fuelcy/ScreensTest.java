/*
 * Robolectric tests for the screens opened from the main map's drawer, and for the street view and
 * login screens, which are built directly. Most tests call startMain, which starts the shared
 * backend, places the device at a fix, marks the intro as seen and waits for the map's markers.
 * They then call drawer, which fires one drawer item, checks the intent that item started and
 * builds the target screen from it. The settings tests open preference dialogs with open and read
 * the results with summary. The app and prefs fields are set by startMain, or by the intro test,
 * and are read afterwards by the helpers and assertions.
 */
package com.zenlanor.fuelcy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import app.settings.SettingsFragment;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import com.google.maps.android.SphericalUtil;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Street view, settings, intro, about, FAQ and login (the screens the drawer and corrections open), and the settings rules. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Set before any drawer call, because drawer reads the started activities from this
     * application's shadow.
     */
    private Application app;
    /**
     * The default preferences of that application; the settings assertions read stored values back
     * from here.
     */
    private SharedPreferences prefs;

    /** The main map with the intro already seen, loaded at a fix in Nicosia. */
    private ActivityController<MainActivity> startMain() throws Exception {
        AppDriver.startBackend();
        app = AppDriver.prepareDevice(35.1632, 33.3589);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit writes synchronously, so both flags are stored before MainActivity is built and
        // reads them.
        prefs.edit().putBoolean("viewedIntro", true).putBoolean("firstStart", false).commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the map shows more than one marker view, so the station download has reached
        // the map before any screen is opened or any price is checked.
        AppDriver.idleUntil(() -> AppDriver.markerViews(main.get()).size() > 1);
        return main;
    }

    /** Clicks a drawer item and starts the activity it asks for. */
    private <T extends Activity> T drawer(ActivityController<MainActivity> main, int item, Class<T> screen) {
        ((NavigationView) main.get().findViewById(R.id.leftDrawer)).getMenu().performIdentifierAction(item, 0);
        // getNextStartedActivity removes the intent from the shadow's queue, so each drawer call
        // sees only the activity its own click started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Pauses the map as the new screen covers it; tests that later call main.resume rely on
        // the map having been paused here first.
        main.pause();
        // The screen is built from the captured intent, so any extras the map added reach it as a
        // real start would.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Used only as an idle step, so work posted during the screen's setup can run before it is
        // returned.
        AppDriver.idleUntil(() -> true);
        return activity;
    }

    /** Opens a preference's dialog by clicking its row, as the user does. */
    private static AlertDialog open(SettingsFragment fragment, String key) {
        // The preference rows live in the fragment's list with the platform id android.R.id.list.
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by identity with findPreference, so the row of that exact
            // preference object is clicked; if no row matches, nothing is clicked and the method
            // returns whatever dialog was shown last.
            if (list.getAdapter().getItem(i) == fragment.findPreference(key)) {
                list.performItemClick(null, i, i);
            }
        }
        AppDriver.idleUntil(() -> true);
        // ShadowAlertDialog tracks the last dialog shown, which after the click is the
        // preference's own dialog.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String summary(SettingsFragment fragment, String key) {
        // Read after the dialog has closed, so this is the summary the fragment shows for the
        // value now stored.
        return fragment.findPreference(key).getSummary().toString();
    }

    @Test
    public void settingsStoreChangesThatTheMapAppliesOnResume() throws Exception {
        ActivityController<MainActivity> main = startMain();
        SetPreferenceActivity settings = drawer(main, R.id.action_settings, SetPreferenceActivity.class);
        SettingsFragment fragment = (SettingsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);

        // The edit text is filled while the dialog is open, and the positive button then saves its
        // content as the stored string.
        AlertDialog dialog = open(fragment, "consumption");
        ((EditTextPreference) fragment.findPreference("consumption")).getEditText().setText("5.5");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Item 1 of the fuel list shows "Unleaded 98" but is stored as "2", so list positions and
        // stored values differ.
        shadowOf(open(fragment, "ftype")).clickOnItem(1);
        AppDriver.idleUntil(() -> true);
        assertEquals("5.5 lt/100km", summary(fragment, "consumption"));
        assertEquals("Unleaded 98", summary(fragment, "ftype"));
        assertEquals("5.5", prefs.getString("consumption", ""));
        assertEquals("2", prefs.getString("ftype", ""));
        // The screen stored the default brand set (all 11), which the map needs to apply changes.
        assertEquals(11, prefs.getStringSet("brands", null).size());

        // Back on the map: reloaded with fuel 2.
        settings.finish();
        main.resume();
        MainActivity activity = main.get();
        TextView min = activity.findViewById(R.id.mopricenumber);
        AppDriver.idleUntil(() -> min.getText().toString().equals("1.479"));
        assertEquals("1.479", min.getText().toString());
        // A marker at latitude 35.1428 must exist after the reload with the new fuel.
        assertNotNull(AppDriver.stationMarker(activity, 35.1428));
    }

    @Test
    public void settingsDefaultsAndSummaries() throws Exception {
        // Written before startMain so these out-of-range values are already stored when
        // MainActivity first loads its preferences.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("consumption", "0.5").putString("refuel", "").putString("litres", "0").commit();
        ActivityController<MainActivity> main = startMain();
        // MainActivity.loadPreferences resets empty and below-1 values.
        assertEquals("7.0", prefs.getString("consumption", ""));
        assertEquals("30.0", prefs.getString("refuel", ""));
        assertEquals("40.0", prefs.getString("litres", ""));

        SetPreferenceActivity settings = drawer(main, R.id.action_settings, SetPreferenceActivity.class);
        SettingsFragment fragment = (SettingsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("7.0 lt/100km", summary(fragment, "consumption"));
        // The litres and refuel summaries append a unit and a help string from resources after the
        // value.
        assertEquals("40.0 lt. " + settings.getString(R.string.app_LitresSummary), summary(fragment, "litres"));
        assertEquals("30.0 €. " + settings.getString(R.string.app_RefuelSummary), summary(fragment, "refuel"));
        assertEquals("Unleaded 95", summary(fragment, "ftype"));
        assertEquals("Road map", summary(fragment, "map"));
        // With the default full brand set, the summary shows the "all" string rather than a count.
        assertEquals(settings.getString(R.string.all), summary(fragment, "brands"));

        AlertDialog dialog = open(fragment, "brands");
        // Unticking items 0, 2 and 4 leaves 8 of the 11 brands; the assertions below show that
        // these positions hold the values "1", "3" and "5".
        shadowOf(dialog).clickOnItem(0);
        shadowOf(dialog).clickOnItem(2);
        shadowOf(dialog).clickOnItem(4);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Map type item 1 shows "Satellite" and is stored as "2".
        shadowOf(open(fragment, "map")).clickOnItem(1);
        AppDriver.idleUntil(() -> true);
        assertEquals("8 " + settings.getString(R.string.many_chosen), summary(fragment, "brands"));
        assertEquals("Satellite", summary(fragment, "map"));
        assertEquals("2", prefs.getString("map", ""));
        assertEquals(8, prefs.getStringSet("brands", null).size());
        assertFalse(prefs.getStringSet("brands", null).containsAll(Arrays.asList("1", "3", "5")));
    }

    @Test
    public void introShowsEightSlidesAsksForLocationAndOffersSkipOnlyOnceSeen() throws Exception {
        AppDriver.startBackend();
        app = AppDriver.prepareDevice(35.1632, 33.3589);
        // Location permissions are denied and the intro flags are left unset, so the map sends the
        // user to the intro and the intro has to request location.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the map has started another activity, which is the intro, because
        // viewedIntro is not stored.
        AppDriver.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        AppDriver.idleUntil(() -> true);
        // On a first visit SKIP is absent or hidden; button returns null when no such button
        // exists, and isShown on null throws.
        assertFalse(button(intro, "SKIP").isShown());
        // Counts from 1 for the first slide and adds one per NEXT click; on the last slide NEXT is
        // hidden, so 8 slides end the loop with slides at 8.
        int slides = 1;
        while (button(intro, "NEXT").isShown()) {
            button(intro, "NEXT").performClick();
            AppDriver.idleUntil(() -> true);
            slides++;
        }
        assertEquals(8, slides);
        // The location permission request must have been made while the slides were being viewed.
        assertTrue(Arrays.asList(shadowOf(intro).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        button(intro, "DONE").performClick();
        assertTrue(intro.isFinishing());
        // DONE both stores viewedIntro and sets the Global flag that the map checks on return.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("viewedIntro", false));
        assertTrue(((Global) app).getIntroDone());

        // Opened again from the drawer's map key: skip is offered and closes it.
        main.pause().resume();
        AppDriver.idleUntil(() -> true);
        intro = drawer(main, R.id.action_mapkey, IntroActivity.class);
        // On a later visit, from the drawer, SKIP is shown and finishes the intro at once.
        assertTrue(button(intro, "SKIP").isShown());
        button(intro, "SKIP").performClick();
        assertTrue(intro.isFinishing());
    }

    private static Button button(Activity activity, String text) {
        return button(activity.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search of the view tree for the first Button whose text equals the given text
     * exactly and case-sensitively; returns null when none matches.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        // The instanceof check in the loop condition makes leaf views skip the loop, so only
        // groups are searched further.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aboutShowsTheDeviceCodeAndLinks() throws Exception {
        AboutActivity about = drawer(startMain(), R.id.action_about, AboutActivity.class);
        // screenText collects the texts of the whole window, so labels and links can be matched as
        // substrings.
        String screen = AppDriver.screenText(about.getWindow().getDecorView());
        // ANDROID_ID "device-1": the last six characters reversed.
        assertTrue(screen.contains(about.getString(R.string.about) + " 1-eciv"));
        assertTrue(screen.contains(about.getString(R.string.ntemos_page)));
        assertTrue(screen.contains(about.getString(R.string.kokkoras_page)));
    }

    @Test
    public void faqButtonsOpenTheirDialogs() throws Exception {
        FaqActivity faq = drawer(startMain(), R.id.action_faq, FaqActivity.class);
        // Each pair holds a button id and the string its dialog must show; faq9 reuses the
        // wrong-price summary text.
        int[][] buttonAndText = {{R.id.faq5, R.string.faq5_text}, {R.id.faq7, R.string.faq7_text}, {R.id.faq9, R.string.wrong_price_summary}};
        for (int[] pair : buttonAndText) {
            faq.findViewById(pair[0]).performClick();
            assertEquals(faq.getString(pair[1]), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // Each dialog is closed with its negative button before the next button is clicked, so
            // only one FAQ dialog is open at a time.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        }
    }

    @Test
    public void loginRegisterShowsItsLayout() {
        Login_Register login = Robolectric.buildActivity(Login_Register.class).setup().get();
        // Built without an intent; the first child of the content frame is the inflated layout,
        // and it must be visible.
        View content = ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content.isShown());
    }

    private static Intent streetIntent(LatLng point) {
        // The screen reads the point from the extras streetviewlat and streetviewlon.
        return new Intent(RuntimeEnvironment.getApplication(), streetview.class)
                .putExtra("streetviewlat", point.latitude).putExtra("streetviewlon", point.longitude);
    }

    @Test
    public void streetViewTurnsTowardThePoint() {
        LatLng station = new LatLng(35.0607, 33.5918);
        streetview screen = Robolectric.buildActivity(streetview.class, streetIntent(station)).setup().get();
        AppDriver.idleUntil(() -> true);
        StreetViewPanorama[] panorama = new StreetViewPanorama[1];
        ((StreetViewPanoramaFragment) screen.getFragmentManager().findFragmentById(R.id.streetView)).getStreetViewPanoramaAsync(p -> panorama[0] = p);
        // getStreetViewPanoramaAsync delivers the panorama through a callback, so the test waits
        // until the array slot has been filled.
        AppDriver.idleUntil(() -> panorama[0] != null);
        assertEquals(station, panorama[0].getLocation().position);
        assertEquals(screen.getString(R.string.streetview_notice), ShadowToast.getTextOfLatestToast());
        // The user walks east of the point: the camera turns back west toward it.
        LatLng east = new LatLng(35.0607, 33.5930);
        panorama[0].setPosition(east);
        AppDriver.idleUntil(() -> true);
        // Worked example: from the east point back to the station, computeHeading gives a value
        // close to -90, so adding 360 yields about 270, the bearing the screen is expected to set
        // within 0.001.
        assertEquals(SphericalUtil.computeHeading(east, station) + 360, panorama[0].getPanoramaCamera().bearing, 1e-3);
    }

    @Test
    public void streetViewOfflineShowsADialogThatCloses() {
        Application app = RuntimeEnvironment.getApplication();
        // A null active network makes the device look offline before the screen is built.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        streetview screen = Robolectric.buildActivity(streetview.class, streetIntent(new LatLng(35.0, 33.0))).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.no_internet), shadowOf(dialog).getMessage().toString());
        // The negative button of the no-internet dialog must finish the screen, not just close the
        // dialog.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.idleUntil(() -> true);
        assertTrue(screen.isFinishing());
    }
}
