/*
 * Shows fuel stations from a stored XML dataset as a tappable list beside a map, so the user can
 * pick one, place a marker on it and send the station id and chosen coordinates to a remote API.
 * onCreate requests the map asynchronously; the callback onMapReady configures it and calls
 * loadCorrectList, which parses the "dataset" preference and builds one row per station. Rows, the
 * marker callbacks and sendCorrection share selectedId, correctedLat and correctedLng. optionsMenu
 * is captured at menu creation and toggled as rows are clicked and marker callbacks fire.
 */
package com.zenlanor.fuelcy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import es.dmoral.toasty.Toasty;

import java.io.StringReader;
import java.util.Locale;

import cz.msebera.android.httpclient.Header;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Implements OnMapReadyCallback so the activity can be passed to getMapAsync in onCreate;
 * onMapReady then receives the map that is stored in mapController.
 */
public class Corrections extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs, and every other method here dereferences it, so they all depend
     * on onMapReady having been called first.
     */
    private GoogleMap mapController;
    /**
     * Built from the rectangle extras in loadCorrectList; stays null when the intent carries no
     * extras.
     */
    private LatLngBounds bounds;
    private Paint textPaint = new Paint();
    /**
     * selectedId is what sendCorrection transmits. apiStatus holds the current station's "ac"
     * value, empty when it has none. targetStationId and currentStationId drive the correctMode 1
     * filter.
     */
    private String selectedId, appVersion, apiStatus = "", targetStationId, currentStationId;
    /**
     * Set from the marker on a row click and again by the marker callback's onMarkerDragEnd; null
     * until one of them runs, and the street view extras and request URL carry whatever is current.
     */
    private Double correctedLat, correctedLng;
    /**
     * Read from the intent extra; stays 0 when there are no extras, because nothing else assigns
     * it.
     */
    private int correctMode;
    /**
     * Captured in onCreateOptionsMenu so row clicks and the marker callback can enable or disable
     * the send and street view items.
     */
    private Menu optionsMenu;

    //Load list of correcting stations
    private void loadCorrectList() {

        // Container for the station rows; its child order is what the row tags index into.
        final LinearLayout lm = (LinearLayout) findViewById(R.id.correctlist);

        // Local helper whose only job is reading the stored dataset string, with an empty default
        // when the preference is absent.
        class XMLConvertAndUpdateList {
            public String readDataset() {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(Corrections.this);
                return sharedPrefs.getString("dataset", "");
            }
        }

        // All parsing and list building happens inside the handler passed to
        // mapController.setOnMapLoadedCallback, not in this method's own body, so the list is
        // filled only when that handler is invoked.
        mapController.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

            @Override
            public void onMapLoaded() {

                // Extras are optional; without them, bounds, targetStationId and correctMode keep
                // their earlier values, so mode 0 filtering applies.
                Bundle extras = getIntent().getExtras();
                if (extras != null) {

                    double rectNElat = extras.getDouble("rectNElat");
                    double rectNElng = extras.getDouble("rectNElng");
                    double rectSWlat = extras.getDouble("rectSWlat");
                    double rectSWlng = extras.getDouble("rectSWlng");
                    targetStationId = extras.getString("stationid");
                    correctMode = extras.getInt("correctMode");

                    // LatLngBounds takes the south-west corner first and the north-east second; it
                    // rejects a south-west latitude above the north-east one.
                    bounds = new LatLngBounds(new LatLng(rectSWlat, rectSWlng), new LatLng(rectNElat, rectNElng));
                    mapController.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 70));

                }

                //Load XML
                XMLConvertAndUpdateList dataset = new XMLConvertAndUpdateList();
                String myDataset = dataset.readDataset();
                String xmlrecords = myDataset;

                try {

                    // Parser state persists across events. insideItem is true between a gs start
                    // tag and its end tag. Only the coordinates are not cleared between stations,
                    // so a station missing lt or lg keeps the previous station's value.
                    boolean insideItem = false;
                    String latitude = "", longitude = "", address = "", brandName = "", district = "", municipality = "", prefecture = "", owner = "";

                    // Handle special fonts
                    textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                    textPaint.setColor(Color.BLACK);

                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    XmlPullParser xrp = factory.newPullParser();
                    xrp.setInput(new StringReader(myDataset));
                    xrp.getEventType();

                    xrp.setInput(new StringReader(xmlrecords));

                    int eventType = xrp.getEventType();
                    String stationId = "", brandId = "";

                    //loop for each event of XML parser
                    while (eventType != XmlPullParser.END_DOCUMENT) {

                        // Start tags are matched by name, ignoring case. Child values are read
                        // only while insideItem is true, so tags outside a gs element are ignored,
                        // except that br's id attribute is always read.
                        if (eventType == XmlPullParser.START_TAG) {

                            // Detect tag of GAS STATION entity
                            if (xrp.getName().equalsIgnoreCase("gs")) {
                                insideItem = true;
                                // A station without some child tag shows it empty, not the
                                // previous station's value.
                                owner = address = brandName = apiStatus = "";

                                //station id
                                stationId = xrp.getAttributeValue(null, "id");

                                // Copied to the field so the end-tag filter can compare the
                                // station just finished with targetStationId.
                                currentStationId = stationId;

                                // Resources.getSystem() reflects the device language, not the
                                // Locale.setDefault call in onCreate, so text is transliterated on
                                // every device whose language is not Greek.
                                if (!getResources().getSystem().getConfiguration().locale.getLanguage().equals("el")) {
                                    //summary
                                    district = MainActivity.transliterateGreek(xrp.getAttributeValue(null, "dd"));
                                    prefecture = MainActivity.transliterateGreek(xrp.getAttributeValue(null, "cnt"));
                                    municipality = MainActivity.transliterateGreek(xrp.getAttributeValue(null, "mun"));
                                } else {
                                    //summary
                                    district = xrp.getAttributeValue(null, "dd");
                                    prefecture = xrp.getAttributeValue(null, "cnt");
                                    municipality = xrp.getAttributeValue(null, "mun");
                                }
                            }

                            // Detect street latitude
                            else if (xrp.getName().equalsIgnoreCase("lt")) {
                                if (insideItem) {
                                    // nextText() consumes the element's text and leaves the parser
                                    // on its end tag, so the loop's next() continues after it.
                                    latitude = xrp.nextText();
                                }

                            }
                            // Detect street longitude
                            else if (xrp.getName().equalsIgnoreCase("lg")) {
                                if (insideItem) {
                                    longitude = xrp.nextText();
                                }

                            }
                            // Detect owner name of gas station
                            else if (xrp.getName().equalsIgnoreCase("ow")) {
                                if (insideItem) {
                                    if (!getResources().getSystem().getConfiguration().locale.getLanguage().equals("el")) {
                                        owner = MainActivity.transliterateGreek(xrp.nextText());
                                    } else {
                                        owner = xrp.nextText();
                                    }
                                }

                            }
                            // Detect Status of Data API
                            else if (xrp.getName().equalsIgnoreCase("ac")) {
                                if (insideItem) {
                                    // apiStatus is reset at each gs start tag, so a station
                                    // without an ac tag counts as empty.
                                    apiStatus = xrp.nextText();
                                }
                            }

                            // A separate if, not part of the chain above; the names differ, so
                            // only one branch can match, and the ad branch below hangs off this
                            // one.
                            if (xrp.getName().equalsIgnoreCase("br")) {

                                // Read before the insideItem check, so brandId comes from any br
                                // tag.
                                brandId = xrp.getAttributeValue(null, "id");

                                // Two known names are swapped for short forms before
                                // transliteration, so the shortened Greek form is still
                                // transliterated on non-Greek devices; every other name passes
                                // through unchanged.
                                if (insideItem) {
                                    //brand name
                                    brandName = xrp.nextText();

                                    //shorten some brand names, transliterate if the locale is not greek
                                    if (brandName.equals("ΑΙΓΑΙΟ (AEGEAN)")) {
                                        brandName = "AEGEAN";
                                    } else if (brandName.equals("ΑΝΕΞΑΡΤΗΤΟ ΠΡΑΤΗΡΙΟ")) {
                                        brandName = "ΑΠ";
                                    }

                                    if (!getResources().getSystem().getConfiguration().locale.getLanguage().equals("el"))
                                        brandName = MainActivity.transliterateGreek(brandName);

                                }
                            }

                            //street address
                            else if (xrp.getName().equalsIgnoreCase("ad")) {
                                if (insideItem) {

                                    if (!getResources().getSystem().getConfiguration().locale.getLanguage().equals("el")) {
                                        address = MainActivity.transliterateGreek(xrp.nextText());
                                    } else {
                                        address = xrp.nextText();
                                    }

                                }

                            }

                        }

                        //when the parser encounters an end tag, the station entity is complete, so draw the DOM item
                        else if (eventType == XmlPullParser.END_TAG && xrp.getName().equalsIgnoreCase("gs")) {

                            //Create new layout
                            LinearLayout lm1 = new LinearLayout(Corrections.this.getApplicationContext());
                            // Row structure: lm1 stacks lm2 and the divider vertically, and lm2
                            // puts the brand icon beside lm3, which stacks owner, address and
                            // summary.
                            LinearLayout lm2 = new LinearLayout(Corrections.this.getApplicationContext());
                            LinearLayout lm3 = new LinearLayout(Corrections.this.getApplicationContext());
                            LinearLayout lm4 = new LinearLayout(Corrections.this.getApplicationContext());

                            //Create new text
                            ImageView stationIcon = new ImageView(Corrections.this.getApplicationContext());
                            // The id, brand, latitude and longitude views are never added to a
                            // layout. They hold this station's values for the click listener,
                            // because the parser variables are overwritten by the next station
                            // before any click happens.
                            final TextView stationTextId = new TextView(Corrections.this.getApplicationContext());
                            final TextView stationTextBrand = new TextView(Corrections.this.getApplicationContext());
                            final TextView stationTextOwner = new TextView(Corrections.this.getApplicationContext());
                            final TextView stationTextAddress = new TextView(Corrections.this.getApplicationContext());
                            final TextView stationTextSummary = new TextView(Corrections.this.getApplicationContext());

                            final TextView stationTextLatitude = new TextView(Corrections.this.getApplicationContext());
                            final TextView stationTextLongitude = new TextView(Corrections.this.getApplicationContext());
                            // Kept invisible and detached; they exist only to carry the
                            // coordinates as text.
                            stationTextLatitude.setVisibility(View.INVISIBLE);
                            stationTextLongitude.setVisibility(View.INVISIBLE);

                            //Transfer data to a text
                            stationTextLatitude.setText(latitude);
                            stationTextLongitude.setText(longitude);

                            //Create and setup new divider
                            final View divider = new View(Corrections.this.getApplicationContext());
                            divider.setBackgroundColor(Color.BLACK);
                            divider.setMinimumWidth(lm1.getWidth());
                            // A black strip two pixels high placed under each row's content.
                            divider.setMinimumHeight(2);

                            //Setup linear layout orientation
                            lm1.setOrientation(LinearLayout.VERTICAL);
                            lm2.setOrientation(LinearLayout.HORIZONTAL);
                            lm3.setOrientation(LinearLayout.VERTICAL);
                            lm4.setOrientation(LinearLayout.HORIZONTAL);

                            //Set brand icon
                            if (getResources().getIdentifier("com.zenlanor.fuelcy:drawable/l" + brandId, null, null) == 0) {
                                // Drawable names are "l" plus brandId; when that name resolves to
                                // 0 (not found), a zero-padded name is tried. For example, brandId
                                // "7" looks up l7 and then l07.
                                stationIcon.setImageResource(getResources().getIdentifier("com.zenlanor.fuelcy:drawable/l" + "0" + brandId, null, null));
                            } else {
                                stationIcon.setImageResource(getResources().getIdentifier("com.zenlanor.fuelcy:drawable/l" + brandId, null, null));
                            }
                            stationIcon.setPadding(20, 20, 0, 0);
                            lm2.addView(stationIcon);

                            //Set station owner
                            stationTextOwner.setTextSize(15);
                            stationTextOwner.setTextColor(Color.BLACK);
                            stationTextOwner.setPadding(20, 0, 0, 0);
                            stationTextOwner.setText(owner);
                            lm3.addView(stationTextOwner);

                            //Set station ID
                            stationTextId.setText(stationId);

                            //Set brand name
                            stationTextBrand.setText(brandName);

                            //Set street address
                            stationTextAddress.setTextSize(15);
                            stationTextAddress.setTextColor(Color.BLACK);
                            stationTextAddress.setPadding(20, 0, 0, 0);
                            stationTextAddress.setText(address);
                            lm3.addView(stationTextAddress);

                            //Set station short details
                            stationTextSummary.setTextSize(15);
                            stationTextSummary.setTextColor(Color.BLACK);
                            stationTextSummary.setPadding(20, 0, 0, 0);
                            // With id 123, district D, municipality M and prefecture C this reads
                            // "(123) - D, M, ΝΟΜΟΣ C".
                            stationTextSummary.setText("(" + stationId + ") - " + district + ", " + municipality + ", ΝΟΜΟΣ " + prefecture);
                            lm3.addView(stationTextSummary);

                            lm2.addView(lm3);
                            lm1.addView(lm2);
                            lm1.addView(divider);

                            // Tag the row with the index it takes in the list
                            int tagCount = lm.getChildCount();
                            // The loop ends with the tag equal to tagCount, the current child
                            // count, which is the index lm1 takes if it is added below; with three
                            // rows already listed, the tag is 3.
                            for (int i = 0; i <= tagCount; i++) {
                                lm1.setTag(i);
                            }
                            // Select this station on click
                            lm1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mapController.clear();
                                    // Send is disabled on every new selection and re-enabled only
                                    // by the marker callback's onMarkerDragEnd, so a correction
                                    // needs that callback after a row is chosen.
                                    optionsMenu.findItem(R.id.action_send).setEnabled(false);
                                    //Change the selected ID field to be the same with user selected row
                                    selectedId = stationTextId.getText().toString();
                                    stationTextLatitude.getText().toString();

                                    // The coordinate texts must parse as doubles. The marker gets
                                    // that position, a "brand | owner" string and the address.
                                    Marker marker = mapController.addMarker(new MarkerOptions()
                                            .position(new LatLng(Double.parseDouble(stationTextLatitude.getText().toString()), Double.parseDouble(stationTextLongitude.getText().toString())))
                                            .title(stationTextBrand.getText().toString() + " | " + stationTextOwner.getText().toString())
                                            .snippet(stationTextAddress.getText().toString())
                                            .icon(BitmapDescriptorFactory.defaultMarker()));
                                    marker.setDraggable(true);
                                    // The corrected coordinates start equal to the marker's
                                    // position, read back through getPosition().
                                    correctedLat = marker.getPosition().latitude;
                                    correctedLng = marker.getPosition().longitude;
                                    // Street view becomes available once a station has coordinates
                                    // to pass.
                                    optionsMenu.findItem(R.id.action_correct_streetview).setEnabled(true);
                                    int childCount = lm.getChildCount();
                                    // The tag set during parsing is an Integer, so the cast
                                    // unboxes it.
                                    @SuppressWarnings("ConstantConditions") int index = (int) v.getTag();
                                    // Exactly one row is highlighted, the one at the tag index;
                                    // every other row is cleared, which removes the previous
                                    // selection.
                                    for (int k = 0; k < childCount; k++) {
                                        View child = lm.getChildAt(k);
                                        if (k == index) {
                                            child.setBackgroundColor(Color.LTGRAY);
                                        } else {
                                            child.setBackgroundColor(Color.TRANSPARENT);
                                        }
                                    }
                                }
                            });

                            // Mode 0 lists only stations whose apiStatus is ZERO_RESULTS or empty.
                            // Mode 1 lists only the station whose id equals targetStationId, and
                            // equals returns false when that extra is absent. Rows that fail both
                            // checks are built but never added.
                            if (correctMode == 0 && (apiStatus.equals("ZERO_RESULTS") || apiStatus.equals(""))) {
                                lm.addView(lm1);
                            } else if (correctMode == 1 && currentStationId.equals(targetStationId)) {
                                lm.addView(lm1);
                            }
                            // Reset so that tags between stations are not attributed to the
                            // finished one.
                            insideItem = false;
                        }
                        // Advance after handling, including after nextText, which left the parser
                        // on an end tag.
                        eventType = xrp.next();
                    }
                } catch (Exception e) {
                    // Any failure while parsing or building rows stops the loop, keeps the rows
                    // added so far and reports "List Error" through Toasty.warning with
                    // Toast.LENGTH_LONG.
                    Toasty.warning(getApplicationContext(), "List Error", Toast.LENGTH_LONG, true).show();
                }

                // Registered after the list is built. Only onMarkerDragEnd acts: it re-enables send
                // and replaces the corrected coordinates with the marker's dropped position, which
                // is what sendCorrection then transmits.
                mapController.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                    @Override
                    public void onMarkerDrag(Marker marker) {

                    }

                    @Override
                    public void onMarkerDragEnd(Marker marker) {
                        optionsMenu.findItem(R.id.action_send).setEnabled(true);
                        correctedLat = marker.getPosition().latitude;
                        correctedLng = marker.getPosition().longitude;
                    }

                    @Override
                    public void onMarkerDragStart(Marker marker) {

                    }

                });
            }

        });

    }

    /**
     * Sends one correction when a network is reported; otherwise it shows a blocking dialog and
     * sends nothing.
     */
    private void sendCorrection(){
        if (isNetworkAvailable()) {

            AsyncHttpClient client = new AsyncHttpClient();

            try {

                // The URL is the string MainActivity.buildApiUrl returns, then appVersion, a dash,
                // the ANDROID_ID, and the id, lat and long parameters. For example, version 2.1
                // and id 55 at 35.1, 33.3 append "2.1-", the ANDROID_ID, then
                // "&id=55&lat=35.1&long=33.3". Null fields concatenate as "null".
                client.get(MainActivity.buildApiUrl("==gLkl2byRmbh1jdlR2PwhGcu42bpR3YlJncvN2")+appVersion+"-"+android.provider.Settings.Secure.getString(getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID)+"&id="+selectedId+"&lat="+correctedLat+"&long="+correctedLng, new AsyncHttpResponseHandler() {

                    // onFailure receives the failure case and reports send_error; onSuccess
                    // receives the success case and reports correction_submitted.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                        Toasty.error(getApplicationContext(), getText(R.string.send_error),
                                Toast.LENGTH_LONG, true).show();

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Toasty.success(getApplicationContext(), getText(R.string.correction_submitted),
                                Toast.LENGTH_LONG, true).show();

                    }

                });
            } catch (Exception e) {
                // Covers exceptions thrown while building or starting the request, not the failure
                // later handled by onFailure.
                Toasty.error(getApplicationContext(), getText(R.string.send_error),
                        Toast.LENGTH_LONG, true).show();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // Not cancelable, so only the close button dismisses it.
            builder.setTitle(R.string.connection_error).setIcon(R.drawable.ic_action_error).setMessage(R.string.no_internet)
                    .setCancelable(false)
                    .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Shows the instructions dialog only until the "SeenCorrectInfo" preference holds "Yes".
     */
    private void showCorrectInfoOnce() {
        SharedPreferences WarnPrefs = PreferenceManager.getDefaultSharedPreferences(Corrections.this);
        String InfoAlert = WarnPrefs.getString("SeenCorrectInfo", "");
        if (!InfoAlert.equals("Yes")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.instructions).setIcon(R.drawable.ic_action_about).setMessage(R.string.correctinfo)
                    .setCancelable(false)
                    .setNegativeButton(R.string.understood, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();

            // The flag is written as soon as the dialog is shown, not when it is dismissed, so it
            // appears at most once even if the user leaves without pressing the button.
            SharedPreferences.Editor editor = WarnPrefs.edit();
            editor.putString("SeenCorrectInfo", "Yes");
            editor.apply();
        }
    }

    /**
     * Stores the controller and sets up the map; the my-location layer is touched only when a
     * location permission check returns 0. The list does not need the location.
     */
    @Override
    public void onMapReady(GoogleMap mapController) {
        this.mapController = mapController;
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == 0
                || ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == 0) {
            mapController.setMyLocationEnabled(false);
        }
        mapController.getUiSettings().setZoomControlsEnabled(true);
        mapController.getUiSettings().setMapToolbarEnabled(false);
        // The same value the road item passes, so the map starts in that mode.
        this.mapController.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        CameraPosition cameraPos = new CameraPosition.Builder().target(new LatLng(35.159680, 33.353533)).zoom(5).build();
        this.mapController.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPos));

        // Called last, after mapController is set, because the list-building handler dereferences
        // it.
        loadCorrectList();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corrections);
        // The layout must be set first so the map fragment can be found; getMapAsync leads to
        // onMapReady, which in turn loads the list.
        final MapFragment fr = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        fr.getMapAsync(this);

        // Changes the default locale for the whole process, so default-locale formatting elsewhere
        // in the app is affected too, not just this screen.
        java.util.Locale.setDefault(new Locale("en", "US"));

        showCorrectInfoOnce();

        try {
            // appVersion is embedded in the correction URL; if this lookup fails, it stays null
            // and a message with the failing stack line is shown.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (Exception e) {
            Toasty.warning(getApplicationContext(), "Error Number: " + e.getStackTrace()[0].getLineNumber() + e.toString(), Toast.LENGTH_LONG, true).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_corrections_actions, menu);
        // Stored so row clicks and the marker callback can later enable and disable its items.
        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handled items return true; unknown ids go to the superclass.
        int id = item.getItemId();

        switch (id) {

            // The three map items pick terrain, normal and hybrid; normal matches the startup
            // value set in onMapReady.
            case R.id.mapgroundCorrect:
                mapController.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;

            case R.id.maproadCorrect:
                mapController.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;

            case R.id.mapsatelliteCorrect:
                mapController.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;

            case R.id.action_send:
                sendCorrection();
                break;

            case R.id.action_correct_streetview:
                // Passes the current corrected coordinates, from the last row click or marker
                // callback, to the streetview activity.
                Intent intent = new Intent();
                intent.setClass(this, streetview.class);
                intent.putExtra("streetviewlat", correctedLat);
                intent.putExtra("streetviewlon", correctedLng);
                startActivity(intent);
                break;

            case R.id.action_correct_help:
                // The same dialog as showCorrectInfoOnce, but shown every time and without
                // touching the preference.
                AlertDialog.Builder builderNotify = new AlertDialog.Builder(this);

                builderNotify.setTitle(R.string.instructions).setIcon(R.drawable.ic_action_about).setMessage(R.string.correctinfo)
                        .setCancelable(false)
                        .setNegativeButton(R.string.understood, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alertNotify = builderNotify.create();
                alertNotify.show();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * True only when an active network exists and is connected or connecting; a missing
     * ConnectivityManager or any exception yields false.
     */
    public boolean isNetworkAvailable() {
        boolean isOnline = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo active = cm.getActiveNetworkInfo();
                isOnline = active != null && active.isConnectedOrConnecting();
            }
        } catch (Exception ignored) {
        }
        return isOnline;
    }

}
