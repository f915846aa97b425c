/*
 * Activity listing the ratings this device has submitted, one card per station, fetched by a
 * request keyed with the device's Android ID. loadRatings parses the JSON array into StationRecord
 * objects and showStations draws the cards. A card's map button hands a position back through the
 * Global application object, and its rate button starts showRatingDialog, whose RatingEditHandler
 * opens the edit dialog. The dialog listeners call submitRating, which reloads the list after
 * success. The shared rating layout with its bars, logo and owner views, isUpdate and
 * stationsBounds are fields read by those helper classes and callbacks.
 */
package com.zenlanor.fuelcy;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import es.dmoral.toasty.Toasty;

import java.util.Locale;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class RatingList extends Activity {

    /**
     * ownerText and logoView belong to ratingLayout, not to any card; RatingEditHandler fills them
     * before each rating dialog is shown.
     */
    TextView ownerText;
    ImageView logoView;
    /**
     * Inflated once without a parent and reused as the view of every rating dialog, so it must be
     * detached from the old dialog before the next one sets it.
     */
    View ratingLayout;
    ProgressBar progressBar;    // Progress marker during network ops

    /**
     * Bars of the rating dialog. RatingEditHandler presets them and SendClickListener reads them
     * back for submission.
     */
    RatingBar ratingBar1, ratingBar2, ratingBar3;

    Paint paint = new Paint();

    private StationRecord[] stations;
    /**
     * Written by RatingEditHandler after each lookup. DeleteClickListener reads it to choose
     * between confirmation and error, and submitRating reads it to add the update parameter.
     */
    boolean isUpdate = false;                       // Flag that indicates a rating dialog is for update value
    private String sourceText = "";
    private String sourceLabel = "";
    private Double latitudeValue = null;
    private Double longitudeValue = null;
    private Boolean isPriceAudit = false;
    /**
     * Holds the last list response body, overwritten by each successful loadRatings.
     */
    private String responseBody = "";
    private Double zoomLevel = null;
    private Boolean referenceMap = false;
    private Double mapZoom = 0.0;
    private Double mapZoomDefault = 0.0;
    /**
     * Area passed in by the launching intent. Stations outside it get a highlighted card, and
     * selecting one needs confirmation.
     */
    private LatLngBounds stationsBounds = null;
    private boolean mapViewMoved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stationlist);

        Bundle dataExtra = getIntent().getExtras();

        // The progress bar of the displayed content view, toggled around every network request in
        // this activity.
        progressBar = findViewById(R.id.progressBar2);

        final float scale = getResources().getDisplayMetrics().density;

        LayoutInflater inflater = getLayoutInflater();

        // Parent null: the layout stays detached until an AlertDialog sets it as its view.
        ratingLayout = inflater.inflate(R.layout.rating_layout, null);
        View listView = inflater.inflate(R.layout.activity_stationlist, null);

        FlexboxLayout flexboxLayout = listView.findViewById(R.id.stationlist_flexbox);
        ScrollView scrollView = listView.findViewById(R.id.list_scrollview);

        // The bars are looked up once here; the same objects serve every later rating dialog.
        ratingBar1 = ratingLayout.findViewById(R.id.ratingBar1);
        ratingBar2 = ratingLayout.findViewById(R.id.ratingBar2);
        ratingBar3 = ratingLayout.findViewById(R.id.ratingBar3);
        
        logoView = ratingLayout.findViewById(R.id.rating_logo);
        ownerText = ratingLayout.findViewById(R.id.rating_owner);

        try {

            // Get app details
            String appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

        } catch (Exception e) {

            // Reports the line number of the top stack frame together with the exception text.
            int stackLineNumber = e.getStackTrace()[0].getLineNumber();
            String stackMessage = e.toString();

            Toasty.warning(getApplicationContext(),
                    "Error Number: " + stackLineNumber + stackMessage,
                    Toast.LENGTH_LONG,
                    true).show();

        }


        // Get the ActionBar
        ActionBar actionBar = getActionBar();

        if (actionBar != null) {

            // Create a ColorDrawable as the background for the ActionBar
            ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#000000"));
            actionBar.setBackgroundDrawable(colorDrawable);

        }

        // Each bounds is built from four doubles in the extras, as south-west and north-east
        // corners.
        if (dataExtra != null) {

            LatLngBounds mapViewport = new LatLngBounds(
                    new LatLng(dataExtra.getDouble("viewportSWlat"), dataExtra.getDouble("viewportSWlon")),
                    new LatLng(dataExtra.getDouble("viewportNElat"), dataExtra.getDouble("viewportNElon"))
            );

            // Only stationsBounds is kept; showStations and selectStation test station coordinates
            // against it.
            stationsBounds = new LatLngBounds(
                    new LatLng(dataExtra.getDouble("stationsviewportSWlat"), dataExtra.getDouble("stationsviewportSWlon")),
                    new LatLng(dataExtra.getDouble("stationsviewportNElat"), dataExtra.getDouble("stationsviewportNElon"))
            );

        }

        // Set the default locale
        Locale locale = new Locale("en", "US");
        // Changes the default locale for the whole process. The language checks in loadRatings
        // read the system configuration instead, so they still see the device language.
        Locale.setDefault(locale);

        // Requests the list at once; cards appear only after the asynchronous response arrives.
        loadRatings();

    }


    /**
     * Fetches this device's ratings and rebuilds the cards on success. It is also called after
     * each successful send or delete, so the list shows the change.
     */
    public void loadRatings() {

        if (isNetworkAvailable()) {

            // Stays visible until a callback or the catch below hides it, or until showStations
            // finishes.
            progressBar.setVisibility(View.VISIBLE);
            AsyncHttpClient httpClient = new AsyncHttpClient();

            try {

                // The device's Android ID is appended after a dash to the URL built by
                // MainActivity, which ties the list to this device.
                httpClient.get(
                        MainActivity.buildApiUrl("kl2byRmbh1DRJR2PwhGcuUGdhJ3") + "-" + Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID),
                        new AsyncHttpResponseHandler() {

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                                progressBar.setVisibility(View.GONE);

                                Toasty.error(getApplicationContext(),
                                        getText(R.string.download_error),
                                        Toast.LENGTH_LONG,
                                        true).show();

                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                                PreferenceManager.getDefaultSharedPreferences(RatingList.this).edit();

                                // An empty array gives zero stations, and the activity then ends
                                // below.
                                responseBody = new String(response);

                                try {

                                    JSONArray data = new JSONArray(responseBody);

                                    // One slot per array element, filled in index order.
                                    stations = new StationRecord[data.length()];

                                    // A fresh record is made after each slot is filled, so each
                                    // slot holds its own object and not one shared instance.
                                    StationRecord record = new StationRecord();

                                    for (int s = 0; s < data.length() ; s++) {

                                        JSONObject jsonStation = data.getJSONObject(s);

                                        // Every field is read as a string. A missing key throws
                                        // JSONException, and the whole parse falls into the catch,
                                        // so no cards are drawn from this response.
                                        record.setRating1(jsonStation.getString("rating1"));
                                        record.setRating2(jsonStation.getString("rating2"));
                                        record.setRating3(jsonStation.getString("rating3"));
                                        record.setRatingWhen(jsonStation.getString("ratingWhen"));

                                        record.setFuelCompId(jsonStation.getString("fuelCompID"));
                                        record.setFuelCompName(jsonStation.getString("fuelCompName"));


                                        // Two specific company names sent by the server are
                                        // replaced by shorter labels before display.
                                        if (record.getFuelCompName().equals("\u0391\u0399\u0393\u0391\u0399\u039f (AEGEAN)")) {

                                            record.setFuelCompName("AEGEAN");

                                        } else if (record.getFuelCompName().equals("\u0391\u039d\u0395\u039e\u0391\u03a1\u03a4\u0397\u03a4\u039f \u03a0\u03a1\u0391\u03a4\u0397\u03a1\u0399\u039f")) {

                                            record.setFuelCompName("\u0391\u03a0");

                                        }

                                        // Uses the system configuration language, not the default
                                        // set in onCreate. On any device whose language is not
                                        // "el", the name is transliterated by MainActivity.
                                        if (!Resources.getSystem().getConfiguration().locale.getLanguage().equals("el")) {

                                            record.setFuelCompName(MainActivity.transliterateGreek(record.getFuelCompName()));

                                        }

                                        record.setLatitude(jsonStation.getString("gasStationLat"));
                                        record.setLongitude(jsonStation.getString("gasStationLong"));

                                        // Owner and address get the same language-dependent
                                        // transliteration as the company name.
                                        record.setOwner(
                                                (!Resources.getSystem().getConfiguration().locale.getLanguage().equals("el") ?
                                                        MainActivity.transliterateGreek(jsonStation.getString("gasStationOwner")) :
                                                        jsonStation.getString("gasStationOwner") )
                                        );

                                        record.setAddress(
                                                (!Resources.getSystem().getConfiguration().locale.getLanguage().equals("el") ?
                                                        MainActivity.transliterateGreek(jsonStation.getString("gasStationAddress")) :
                                                        jsonStation.getString("gasStationAddress") )
                                        );

                                        // stationGUID later identifies the station in the rating
                                        // lookup and in send and delete requests.
                                        record.setStationId(jsonStation.getString("gasStationID"));
                                        record.setStationGuid(jsonStation.getString("stationGUID"));

                                        stations[s] = record;

                                        record = new StationRecord();

                                    }


                                    // Example: the body "[]" gives length 0, so the activity warns
                                    // and closes instead of showing an empty list.
                                    if (stations.length != 0) {

                                        // Runs inside the try, so a bad rating number or short
                                        // date string thrown while building cards also ends in the
                                        // catch below.
                                        showStations(stations);

                                    } else {

                                        progressBar.setVisibility(View.GONE);

                                        Toasty.warning(getApplicationContext(),
                                                getText(R.string.rating_list_error),
                                                Toast.LENGTH_LONG,
                                                true).show();

                                        // Closes the screen, since there is nothing to list.
                                        finish();

                                    }

                                } catch (Exception e) {

                                    progressBar.setVisibility(View.GONE);

                                    // Same error toast format as in onCreate, with a space before
                                    // the message.
                                    int stackLineNumber = e.getStackTrace()[0].getLineNumber();
                                    String stackMessage = e.toString();

                                    Toasty.warning(getApplicationContext(),
                                            "Error Number: " +
                                                    stackLineNumber + " " + stackMessage,
                                            Toast.LENGTH_LONG,
                                            true).show();

                                }
                            }
                        });

            } catch (Exception e) {

                // Catches exceptions thrown while starting the request; failures of the request
                // itself arrive in onFailure instead.
                progressBar.setVisibility(View.GONE);

                Toasty.error(getApplicationContext(),
                        getText(R.string.download_error),
                        Toast.LENGTH_LONG,
                        true).show();

            }

        } else {

            progressBar.setVisibility(View.GONE);

            // No Internet connection
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(RatingList.this);

            // Setting Dialog Title
            alertDialog.setTitle(R.string.connection_error);

            // Setting Dialog Icon
            alertDialog.setIcon(R.drawable.ic_action_error);

            // Setting Dialog Message
            alertDialog.setMessage(R.string.no_internet)
                    .setCancelable(false)
                    .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {

                        // Closing also ends the activity, because no list can load without a
                        // connection. The notice is not cancelable, so this button is the only way
                        // out.
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finish();
                        }
                    });

            // Showing Alert Message
            alertDialog.create().show();

        }

    }


    // Shows the stations in this activity
    private void showStations(final StationRecord[] stationRecord) {

        // Counts the cards added, for the title; e.g. three stations give "(3)".
        int counter = 0;

        // loadRatings only passes a non-empty array. A null first slot shows the no-ratings notice
        // instead.
        if (stationRecord[0] != null) {

            for (int s = 0; s < stationRecord.length; s++) {

                final StationRecord station = stationRecord[s];

                // The on-screen flexbox from setContentView receives the cards.
                FlexboxLayout flexboxLayout = findViewById(R.id.stationlist_flexbox);
                LayoutInflater inflater = getLayoutInflater();

                // A new card per station with a null parent; addView attaches it at the end of the
                // loop.
                View stationView = inflater.inflate(R.layout.stationlist_station, null);

                if (s == 0) {

                    // Cleared only on the first pass, so a reload after send or delete replaces
                    // the old cards instead of adding to them.
                    flexboxLayout.removeAllViews();

                }

                TextView fuelTypeText = stationView.findViewById(R.id.stationlist_ftype);
                TextView priceText = stationView.findViewById(R.id.stationlist_price);
                ImageView logoView = stationView.findViewById(R.id.stationlist_logo);
                TextView brandText = stationView.findViewById(R.id.stationlist_brand);
                TextView ownerText = stationView.findViewById(R.id.stationlist_owner);
                TextView addressText = stationView.findViewById(R.id.stationlist_address);
                TextView stationRatingNonPresenceText = stationView.findViewById(R.id.stationlist_rating_missing);
                LinearLayout ratingLayoutList = stationView.findViewById(R.id.rating_layout_list);
                LinearLayout chargesLayoutList = stationView.findViewById(R.id.stationlist_charges_layout);
                LinearLayout peopleLayoutList = stationView.findViewById(R.id.rating_people_layout);

                RatingBar stationRating1 = stationView.findViewById(R.id.Rating_bar1_list);
                RatingBar stationRating2 = stationView.findViewById(R.id.Rating_bar2_list);
                RatingBar stationRating3 = stationView.findViewById(R.id.Rating_bar3_list);
                TextView dateText = stationView.findViewById(R.id.stationlist_date);            // Rating date
                ImageButton favoriteButton = stationView.findViewById(R.id.favorite_button_list);
                ImageButton checkButton = stationView.findViewById(R.id.check_button_list);
                ImageButton rateButton = stationView.findViewById(R.id.rate_button_list);
                ImageButton mapButton = stationView.findViewById(R.id.map_button_list);

                // Parts of the card not used by this list are hidden. Only ratings, date, rate and
                // map buttons stay.
                chargesLayoutList.setVisibility(View.GONE);
                favoriteButton.setVisibility(View.GONE);
                checkButton.setVisibility(View.GONE);
                peopleLayoutList.setVisibility(View.GONE);

                // Header with a fixed label shown as a marquee; setSelected(true) is what makes a
                // single-line marquee scroll.
                fuelTypeText.setText(getText(R.string.rating_list_header));
                fuelTypeText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                fuelTypeText.setMarqueeRepeatLimit(-1);
                fuelTypeText.setSingleLine(true);
                fuelTypeText.setSelected(true);

                // Tapping the ratings area only shows an informational toast.
                ratingLayoutList.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        Toasty.info(getApplicationContext(),
                                getText(R.string.rating_stdev_notice),
                                Toast.LENGTH_LONG,
                                true).show();

                    }

                });

                // map button
                mapButton.setEnabled(true);

                // Logo drawable is l plus the company id, with l0 used when getIdentifier returns
                // 0 for a missing name.
                int logoImage = getResources().getIdentifier("com.zenlanor.fuelcy:drawable/l" + station.getFuelCompId(), null, null);
                if (logoImage == 0) {
                    logoImage = getResources().getIdentifier("com.zenlanor.fuelcy:drawable/l" + "0", null, null);
                }

                logoView.setImageResource(logoImage);

                brandText.setText(station.getFuelCompName());
                ownerText.setText(station.getOwner());
                ownerText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                ownerText.setMarqueeRepeatLimit(-1);
                ownerText.setSingleLine(true);
                ownerText.setSelected(true);

                addressText.setText(station.getAddress());
                addressText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                addressText.setMarqueeRepeatLimit(-1);
                addressText.setSingleLine(true);
                addressText.setSelected(true);

                // Every listed station has a rating from this device, so the no-rating text is
                // hidden and the bars are shown.
                stationRatingNonPresenceText.setVisibility(View.GONE);
                ratingLayoutList.setVisibility(View.VISIBLE);

                // A non-numeric string throws NumberFormatException here, which the catch in
                // loadRatings reports.
                stationRating1.setRating(Float.parseFloat(station.getRating1()));
                stationRating2.setRating(Float.parseFloat(station.getRating2()));
                stationRating3.setRating(Float.parseFloat(station.getRating3()));
                // Expects a timestamp of at least 19 characters. For "2020-01-31 14:05:00" this
                // gives "2020-01-31 14:05": the first part drops the last 9 characters and the
                // second takes characters 11 to length-3.
                dateText.setText(getText(R.string.rated) + ": " +
                                 station.getRatingWhen().substring(0, station.getRatingWhen().length() - 9) + " " +
                                 station.getRatingWhen().substring(11, station.getRatingWhen().length() - 3));

                // Stations outside the area passed from the map get a highlighted header, matching
                // the confirmation selectStation asks for them.
                if (!stationsBounds.contains(
                        new LatLng(Double.parseDouble(station.getLatitude()), Double.parseDouble(station.getLongitude()))
                )) {

                    fuelTypeText.setBackgroundColor(Color.parseColor("#e2ab01"));

                }

                // Incremented once per built card, so the title count equals the cards shown.
                counter++;

                // station is final per iteration, so each listener keeps its own station's
                // coordinates.
                mapButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        selectStation(station.getLatitude(), station.getLongitude());

                    }

                });

                // Starts the edit flow for this station: the lookup request first, then the dialog
                // once the response arrives.
                rateButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        showRatingDialog(station.getStationGuid(), station.getOwner(), station.getFuelCompId());

                    }

                });

                flexboxLayout.addView(stationView);

            }

            // getActionBar returns null when the window has no action bar, so the title is set
            // only when one exists.
            if (getActionBar() != null) {

                getActionBar().setTitle(getText(R.string.title_activity_ratedlist) + " (" + counter + ")");

            }

        } else {

            Toasty.warning(getApplicationContext(),
                    getText(R.string.no_ratings),
                    Toast.LENGTH_SHORT,
                    true).show();

        }

        // Hidden on both branches, ending the progress shown by loadRatings.
        progressBar.setVisibility(View.GONE);

    }


    // Selects this particular station and returns back to the map
    private void selectStation(final String latitude, final String longitude) {

        // Inside the station area the choice is handed back at once; outside it the user must
        // confirm first.
        if (stationsBounds.contains(
                new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude))
        )) {

            ((Global) this.getApplication()).setDataLoaded(true);
            ((Global) this.getApplication()).setLastDataset(latitude + "," + longitude);

            // The position was stored on the Global application object as a "lat,lon" string, e.g.
            // "35.1,33.3", with the loaded flag set. Finishing returns to the previous activity.
            finish();

        } else {

            // Show zone exclusion notice
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(RatingList.this);

            // Setting Dialog Message
            alertDialog.setMessage(getText(R.string.out_of_bound_confirm));

            // Setting cancel possibility
            alertDialog.setCancelable(true);

            // On pressing yes button
            alertDialog.setPositiveButton(getText(R.string.yes), new DialogInterface.OnClickListener() {

                // Same hand-off as the in-area branch, done only after the user agrees.
                public void onClick(DialogInterface dialog, int which) {

                    ((Global) RatingList.this.getApplication()).setDataLoaded(true);
                    ((Global) RatingList.this.getApplication()).setLastDataset(latitude + "," + longitude);

                    finish();           // Exit and return to map

                    dialog.cancel();

                }

            });

            // On pressing cancel button
            alertDialog.setNegativeButton(getText(R.string.no), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    dialog.cancel();

                }

            });

            // Showing Alert Message
            alertDialog.create().show();

        }


    }


    /**
     * Fetches any rating this device already gave the station identified by sGUID.
     * RatingEditHandler then shows the dialog prefilled or blank, and sOwner and logoID only
     * decorate that dialog.
     */
    private void showRatingDialog(final String sGUID, final String sOwner, final String logoID) {

        // Make user rate this particular record

        if (isNetworkAvailable()) {

            // RatingEditHandler hides it again in either callback.
            progressBar.setVisibility(View.VISIBLE);
            AsyncHttpClient httpClient = new AsyncHttpClient();

            try {

                // Same base URL and device ID as the list request, narrowed to one station by its
                // GUID.
                httpClient.get(
                        MainActivity.buildApiUrl("kl2byRmbh1DRJR2PwhGcuUGdhJ3")
                                + "-" +
                                Settings.Secure.getString(
                                        getApplicationContext().getContentResolver(),
                                        Settings.Secure.ANDROID_ID) + "&sGUID=" + sGUID,
                        new RatingEditHandler(RatingList.this, sGUID, sOwner, logoID));

            } catch (Exception e) {

                // Only exceptions thrown while starting the request land here; the dialog is never
                // opened.
                progressBar.setVisibility(View.GONE);

                Toasty.error(getApplicationContext(),
                        getText(R.string.rating_delete_error),
                        Toast.LENGTH_LONG,
                        true).show();

            }
        } else {

            // No Internet connection
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(RatingList.this);

            // Setting Dialog Title
            alertDialog.setTitle(R.string.connection_error);

            // Setting Dialog Icon
            alertDialog.setIcon(R.drawable.ic_action_error);

            // Setting Dialog Message
            alertDialog.setMessage(R.string.no_internet)
                    .setCancelable(false)
                    .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {

                        // Unlike loadRatings, closing leaves the activity open, because the list
                        // is already on screen.
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            // Showing Alert Message
            alertDialog.create().show();

        }

    }


    // Delete, modify or create a rating
    final void submitRating(String sGUID, String action, float r1, float r2, float r3) {

        // Called by the dialog listeners after they detach the rating layout. Only the actions
        // "delete" and "send" issue a request.
        if (isNetworkAvailable()) {

            progressBar.setVisibility(View.VISIBLE);
            AsyncHttpClient httpClient = new AsyncHttpClient();

            // Stays empty for a new rating and becomes the update parameter when isUpdate is set.
            String updateValue = "";

            if (action.equals("delete")) {

                try {

                    // The delete request carries only the station GUID and an empty del parameter;
                    // r1 to r3 are not sent.
                    httpClient.get(
                            MainActivity.buildApiUrl("kl2byRmbh1DRJR2PwhGcuUGdhJ3")
                                    + "-" +
                                    Settings.Secure.getString(
                                            getApplicationContext().getContentResolver(),
                                            Settings.Secure.ANDROID_ID) + "&sGUID=" + sGUID + "&del=",
                            new AsyncHttpResponseHandler() {
                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                                    progressBar.setVisibility(View.GONE);

                                    Toasty.error(getApplicationContext(),
                                            getText(R.string.rating_delete_error),
                                            Toast.LENGTH_LONG,
                                            true).show();

                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                                    // The list reload that follows shows the progress bar again
                                    // until the new cards are drawn.
                                    progressBar.setVisibility(View.GONE);

                                    // Reload stations
                                    loadRatings();

                                    Toasty.success(getApplicationContext(),
                                            getText(R.string.rating_delete_submitted),
                                            Toast.LENGTH_LONG,
                                            true).show();

                                }
                            }
                    );
                } catch (Exception e) {

                    progressBar.setVisibility(View.GONE);

                    Toasty.error(getApplicationContext(),
                            getText(R.string.rating_delete_error),
                            Toast.LENGTH_LONG,
                            true).show();

                }
            } else if (action.equals("send")) {

                // Upload
                if (isUpdate) updateValue = "&up=";

                try {

                    // Example with isUpdate true and bars 4, 3.5 and 5: the URL ends
                    // "&r1=4.0&r2=3.5&r3=5.0&up=". Float concatenation always prints a decimal
                    // point.
                    httpClient.get(
                            MainActivity.buildApiUrl("kl2byRmbh1DRJR2PwhGcuUGdhJ3")
                                    + "-" +
                                    Settings.Secure.getString(
                                            getApplicationContext().getContentResolver(),
                                            Settings.Secure.ANDROID_ID) +
                                    "&sGUID=" + sGUID + "&r1=" + r1 + "&r2=" + r2 + "&r3=" + r3 + updateValue,
                            new AsyncHttpResponseHandler() {
                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                                    progressBar.setVisibility(View.GONE);

                                    Toasty.error(getApplicationContext(),
                                            getText(R.string.rating_submit_error),
                                            Toast.LENGTH_LONG,
                                            true).show();

                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                                    // A successful send also reloads the list, so the card shows
                                    // the new ratings and date.
                                    progressBar.setVisibility(View.GONE);

                                    // Reload stations
                                    loadRatings();

                                    Toasty.success(getApplicationContext(),
                                            getText(R.string.rating_submitted),
                                            Toast.LENGTH_LONG,
                                            true).show();

                                }
                            }
                    );
                } catch (Exception e) {

                    progressBar.setVisibility(View.GONE);

                    Toasty.error(getApplicationContext(),
                            getText(R.string.rating_submit_error),
                            Toast.LENGTH_LONG,
                            true).show();

                }
            }


        } else {

            // No request is made; closing this notice keeps the list on screen.
            progressBar.setVisibility(View.GONE);

            // No Internet connection
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(RatingList.this);

            // Setting Dialog Title
            alertDialog.setTitle(R.string.connection_error);

            // Setting Dialog Icon
            alertDialog.setIcon(R.drawable.ic_action_error);

            // Setting Dialog Message
            alertDialog.setMessage(R.string.no_internet)
                    .setCancelable(false)
                    .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            // Showing Alert Message
            alertDialog.create().show();

        }

    }


    /**
     * True only when an active network exists and is connected or connecting. A missing service or
     * any exception gives false. Checked before every request in this activity.
     */
    public boolean isNetworkAvailable() {

        try {

            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager != null) {

                NetworkInfo networkInfo =  connectivityManager.getActiveNetworkInfo();

                if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {

                    return true;

                }
            }

        } catch (Exception e) {

            return false;

        }

        return false;

    }

}
