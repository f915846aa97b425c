/*
 * Shows fuel stations as cards in a flexbox list. The cards come from an XML dataset cached in
 * default SharedPreferences under "dataset" or, in favorites mode, from a separate request that
 * lists the saved favorites. onCreate reads the intent extras and preferences into mode flags
 * (viewport, favorites, all, rating) and sort flags (price, distance, surcharge).
 * loadStationsFromDataset parses the XML into the stations array, sortStations orders it in place,
 * and populateStationList inflates one card per station and filters by mode. Menu handlers,
 * network callbacks and dialogs all change the shared flags, the favorites string and the two
 * arrays, then re-enter this load, sort and draw chain. Rating actions run through one shared
 * dialog view handled by RatingFetchHandler and its listeners, and those listeners call back into
 * submitRating.
 */
package com.zenlanor.fuelcy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import com.google.maps.android.SphericalUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;

import cz.msebera.android.httpclient.Header;
import es.dmoral.toasty.Toasty;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class stationList extends Activity {

    /**
     * Stations parsed from the cached dataset. The first parsing pass sets its size, and
     * sortStations reorders it in place, so its order is always that of the last sort.
     */
    private StationInfo[] stations;
    /**
     * Stations built from the last favorites response. It stays null until the onSuccess callback
     * in loadFavorites receives at least one gs element.
     */
    private StationInfo[] favoriteStations;
    ProgressBar progressBar;
    Paint paint = new Paint();
    /**
     * Mode flags. The preference branches in onCreate and each view case in onOptionsItemSelected
     * set all four together. populateStationList filters by viewportMode, favoritesMode and
     * ratingMode, and shows every card when none of those three is set. hasRatedStation turns true
     * when populateStationList shows a rated card in rating mode, and false when rating mode finds
     * none.
     */
    private boolean viewportMode, favoritesMode, viewAllMode, ratingMode, hasRatedStation;
    /**
     * fuelType holds the ftype preference, defaulting to "1", and is sent with the favorites
     * request. favorites holds entries each followed by ";" (for example "a;b;") and is kept equal
     * to the "favorites" preference whenever it changes.
     */
    private String fuelType, favorites;
    /**
     * Boxed sort flags. onCreate and the sort menu cases always set all three with exactly one
     * true. sortStations tests price, then distance, and otherwise sorts by the precomputed total.
     */
    private Boolean priceSort, distanceSort, surchargeSort;
    private String surchargeFuelType = "";
    private String pendingText = "";
    /**
     * versionName of the installed package, put into the download and favorites request URLs. It
     * stays null if the lookup in onCreate fails, and string concatenation then writes "null".
     */
    private String appVersion;
    /**
     * viewportBounds filters cards in viewport mode. stationsBounds, read from the
     * stationsviewport extras, highlights cards outside it and drops their cost row. selectStation
     * asks for confirmation outside it, and submitRating refreshes the dataset at its center.
     */
    private LatLngBounds viewportBounds, stationsBounds;
    /**
     * currentLat and currentLon come from the intent, and both must be nonzero for hasLocation.
     * searchRadius is the "distance" extra; above 50, no cost estimates are computed or shown.
     */
    private Double currentLat = null, currentLon = null, searchRadius;
    /**
     * Menu kept by onCreateOptionsMenu; it is null until the activity's options menu has been
     * created.
     */
    private Menu optionsMenu;
    /**
     * Content of every rating dialog, inflated once in onCreate. A View can have only one parent,
     * so each dialog path detaches it from the old dialog before another dialog adds it again.
     */
    View ratingView;
    RatingBar ratingBar1, ratingBar2, ratingBar3;
    ImageView ratingLogo;
    TextView ratingOwnerView;
    /**
     * Read from string preferences in onCreate, 0.0 when unset. The cost row on a card needs both
     * above zero, and estimateSurcharge divides consumption by 100.
     */
    private Double consumption, refuelAmount;

    /**
     * hasLocation gates distance sorting and the cost features. dataLoaded turns true at the start
     * of the first loadStationsFromDataset call, even if parsing then throws.
     */
    private Boolean hasLocation = false, dataLoaded = false;
    /**
     * Raw body of the last favorites response, which the onSuccess callback in loadFavorites
     * parses twice.
     */
    private String ratingsResponse = "";

    /**
     * Set by RatingFetchHandler when an earlier rating of this device was read. submitRating then
     * adds "&up=", and DeleteButtonListener allows a delete.
     */
    boolean ratingExists = false;
    /**
     * Set when downloadStations caches a new dataset. The view cases in onOptionsItemSelected then
     * parse it again before sorting and clear the flag.
     */
    private boolean needsReload = false;

    /**
     * Rebuilds the visible list with one card per station that passes the current mode filter,
     * then puts the shown count in the action bar title. An empty array gives an empty list. A
     * null first element is treated as no data: favorites mode then falls back to the full list
     * and other modes redraw nothing. stationsBounds and favorites must be set before this runs,
     * because every card reads them.
     */
    private void populateStationList(final StationInfo[] stations) {
        if (stations.length == 0 || stations[0] != null) {
            int total_stations = 0, i;
            if (stations.length == 0) {
                ((FlexboxLayout) findViewById(R.id.stationlist_flexbox)).removeAllViews();
            }
            for (i = 0; i < stations.length; i++) {
                final StationInfo station = stations[i];
                FlexboxLayout fl;
                // Looked up in the activity's content view, not in the detached slv copy from
                // onCreate, so cards land in the list on screen.
                fl = findViewById(R.id.stationlist_flexbox);

                View slitem;
                // A fresh card is inflated for every station, including those the mode filter
                // below drops.
                slitem = getLayoutInflater().inflate(R.layout.stationlist_station, null);

                // Old cards are removed only when the first station is reached, so each call
                // replaces the list rather than appending to it.
                if (i == 0) {
                    fl.removeAllViews();
                }

                android.widget.TextView ftype = slitem.findViewById(R.id.stationlist_ftype);
                ImageView logoId = slitem.findViewById(R.id.stationlist_logo);

                android.widget.TextView fname = slitem.findViewById(R.id.stationlist_brand);
                android.widget.TextView fprice = slitem.findViewById(R.id.stationlist_price);
                android.widget.TextView h24 = slitem.findViewById(R.id.is24h_stationlist);
                android.widget.TextView owner = slitem.findViewById(R.id.stationlist_owner);
                android.widget.TextView address = slitem.findViewById(R.id.stationlist_address);
                TextView ratingLessThanThree = slitem.findViewById(R.id.stationlist_rating_missing);

                LinearLayout ratingData = slitem.findViewById(R.id.rating_layout_list);

                ImageView stdDev1 = slitem.findViewById(R.id.stddev1_list);
                ImageView stdDev2 = slitem.findViewById(R.id.stddev2_list);
                ImageView stdDev3 = slitem.findViewById(R.id.stddev3_list);

                RatingBar ratingBar1 = slitem.findViewById(R.id.Rating_bar1_list);
                RatingBar ratingBar2 = slitem.findViewById(R.id.Rating_bar2_list);
                RatingBar ratingBar3 = slitem.findViewById(R.id.Rating_bar3_list);
                TextView ratingPeople = slitem.findViewById(R.id.Rating_people_list);

                android.widget.TextView fdate = slitem.findViewById(R.id.stationlist_date);
                LinearLayout charges = slitem.findViewById(R.id.stationlist_charges_layout);
                android.widget.TextView distanceText = slitem.findViewById(R.id.stationlist_distance_text);
                android.widget.TextView surchargeText = slitem.findViewById(R.id.stationlist_surcharge_text);
                android.widget.TextView totalText = slitem.findViewById(R.id.stationlist_total_text);

                LinearLayout surchargeLayout = slitem.findViewById(R.id.stationlist_surcharge_layout);
                LinearLayout totalLayout = slitem.findViewById(R.id.stationlist_total_layout);

                ImageButton favoriteButton = slitem.findViewById(R.id.favorite_button_list);
                ImageButton rateButton = slitem.findViewById(R.id.rate_button_list);
                ImageButton mapButton = slitem.findViewById(R.id.map_button_list);
                ImageButton wrongPriceButton = slitem.findViewById(R.id.check_button_list);

                // Tapping the rating area shows the rating_stdev_notice text, which explains the
                // colored dots.
                ratingData.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Toasty.info(getApplicationContext(), getText(R.string.rating_stdev_notice), Toast.LENGTH_LONG, true).show();
                    }
                });

                ftype.setText(station.getFuelName());
                // Marquee scrolling needs a single line, an unlimited repeat count (-1) and a
                // selected view. The owner and address texts repeat the same four calls.
                ftype.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                ftype.setMarqueeRepeatLimit(-1);
                ftype.setSingleLine(true);
                ftype.setSelected(true);
                // The logo drawable is looked up by the name "l" plus getNote(). getIdentifier
                // returns 0 when no drawable has that name, so the card falls back to l0.
                int resourceId = getResources().getIdentifier("com.zenlanor.fuelcy:drawable/l" + station.getNote(), null, null);
                if (resourceId == 0)
                    resourceId = getResources().getIdentifier("com.zenlanor.fuelcy:drawable/l0", null, null);
                logoId.setImageResource(resourceId);
                fname.setText(station.getBrand());
                // getFuel() is shown with a euro sign in the color set during parsing. That color
                // is a red, blue or green price band for the dataset, and black for favorites.
                fprice.setText(station.getFuel() + " €");
                fprice.setTextColor(station.getColor());
                // The 24-hour badge follows getOpen24h and is removed from layout when false.
                if (station.getOpen24h()) {
                    h24.setVisibility(View.VISIBLE);
                } else {
                    h24.setVisibility(View.GONE);
                }
                owner.setText(station.getRegion());
                owner.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                owner.setMarqueeRepeatLimit(-1);
                owner.setSingleLine(true);
                owner.setSelected(true);
                address.setText(station.getAddress());
                address.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                address.setMarqueeRepeatLimit(-1);
                address.setSingleLine(true);
                address.setSelected(true);

                // ratings are only shown once more than two people have rated the station
                Boolean hasRatings = false;
                // getRating must be an integer string. Once it is above 2, the three bar values and
                // the three spreads must also parse as numbers, or a NumberFormatException ends
                // the whole redraw.
                if (Integer.parseInt(station.getRating()) > 2) {
                    ratingLessThanThree.setVisibility(View.GONE);
                    ratingData.setVisibility(View.VISIBLE);

                    ratingBar1.setRating(Float.parseFloat(station.getFuelType()));
                    ratingBar2.setRating(Float.parseFloat(station.getFuelGrade()));
                    ratingBar3.setRating(Float.parseFloat(station.getRatingText()));
                    ratingPeople.setText(station.getRating());
                    // Each spread picks its dot color: from 0 to 1 inclusive is green, above 1 up
                    // to 2 is orange, and anything else, including negatives, is red. For example,
                    // 1.4 gives orange and 2.5 gives red.
                    if (Double.parseDouble(station.getTitle()) >= 0 && Double.parseDouble(station.getTitle()) <= 1)
                        stdDev1.setBackgroundResource(R.drawable.circle_green);
                    else if (Double.parseDouble(station.getTitle()) > 1 && Double.parseDouble(station.getTitle()) <= 2)
                        stdDev1.setBackgroundResource(R.drawable.circle_orange);
                    else
                        stdDev1.setBackgroundResource(R.drawable.circle_red);

                    // Same bands for the second dot, read from getSubtitle.
                    if (Double.parseDouble(station.getSubtitle()) >= 0 && Double.parseDouble(station.getSubtitle()) <= 1)
                        stdDev2.setBackgroundResource(R.drawable.circle_green);
                    else if (Double.parseDouble(station.getSubtitle()) > 1 && Double.parseDouble(station.getSubtitle()) <= 2)
                        stdDev2.setBackgroundResource(R.drawable.circle_orange);
                    else
                        stdDev2.setBackgroundResource(R.drawable.circle_red);

                    // Same bands for the third dot, read from getLabel.
                    if (Double.parseDouble(station.getLabel()) >= 0 && Double.parseDouble(station.getLabel()) <= 1)
                        stdDev3.setBackgroundResource(R.drawable.circle_green);
                    else if (Double.parseDouble(station.getLabel()) > 1 && Double.parseDouble(station.getLabel()) <= 2)
                        stdDev3.setBackgroundResource(R.drawable.circle_orange);
                    else
                        stdDev3.setBackgroundResource(R.drawable.circle_red);
                    // Marks this card as rated for the rating-mode filter further down.
                    hasRatings = true;
                } else {
                    // With two or fewer raters, the card shows the rating_stmissing text instead
                    // of bars.
                    ratingLessThanThree.setVisibility(View.VISIBLE);
                    ratingData.setVisibility(View.GONE);
                }

                // Builds the shown time from getDate. It keeps all but the last 9 characters, then
                // a space, then characters 11 up to the last 3. For a 19-character value that is
                // the first ten characters, a space, and characters 11 to 15. The value must be at
                // least 14 characters long, or substring throws.
                fdate.setText(getText(R.string.priceUpdate_key) + ": " + station.getDate().substring(0, station.getDate().length() - 9) + " " + station.getDate().substring(11, station.getDate().length() - 3));

                // The cost row is made visible and the distance filled only when a location
                // exists.
                if (hasLocation) {
                    charges.setVisibility(View.VISIBLE);

                    // The value that SphericalUtil.computeDistanceBetween returns for the two
                    // points is divided by 1000, multiplied by 1.20 and given one decimal. A
                    // return of 5000 shows "6.0 Km".
                    // The en-US default set in onCreate makes the decimal mark a dot.
                    distanceText.setText(String.format("%.1f",
                            SphericalUtil.computeDistanceBetween(new LatLng(currentLat, currentLon), new LatLng(station.getLatitude(), station.getLongitude())) / 1000 * 1.20) + " Km");
                    // The cost row is hidden unless consumption and refuelAmount are both
                    // positive, the fuel id is neither "5" nor "7", and searchRadius is at most
                    // 50. Only then are the computed surcharge and total shown.
                    if (!(consumption > 0 && refuelAmount > 0) || station.getFuelId().equals("5") || station.getFuelId().equals("7") || searchRadius > 50) {
                        charges.setVisibility(View.GONE);
                    } else {
                        // Surcharge with two decimals and total per litre with three, both
                        // computed in loadStationsFromDataset or loadFavorites when the station
                        // was parsed.
                        surchargeText.setText(String.format("%.2f", station.getSurcharge()) + " €");
                        totalText.setText(String.format("%.3f", station.getTotal()) + " €/lt");
                    }
                }
                // A station outside stationsBounds gets the highlighted fuel label and never shows
                // the cost row, even when the checks above showed it.
                if (!stationsBounds.contains(new LatLng(station.getLatitude(), station.getLongitude()))) {
                    ftype.setBackgroundColor(Color.parseColor("#e2ab01"));
                    charges.setVisibility(View.GONE);
                }

                // getStationId values "ZERO_RESULTS", "APPROXIMATE" and the empty string disable
                // the map button. Any other value lets the button pass the coordinates to
                // selectStation.
                if (station.getStationId().equals("ZERO_RESULTS") || station.getStationId().equals("APPROXIMATE") || station.getStationId().equals("")){
                    mapButton.setEnabled(false);
                } else {
                    mapButton.setEnabled(true);
                    mapButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            selectStation(String.valueOf(station.getLatitude()), String.valueOf(station.getLongitude()));
                        }
                    });
                }

                // The heart is red when favorites contains this entry enclosed by ";", so id 2
                // does not match inside "12;".
                if ((";" + favorites).contains(";" + station.getUrl() + ";"))
                    favoriteButton.setImageResource(R.drawable.ic_heart_red);
                else
                    favoriteButton.setImageResource(R.drawable.ic_heart);

                // toggleFavorite reloads the list after a change, which rebuilds this card with
                // the new heart.
                favoriteButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        toggleFavorite(station.getUrl());
                    }
                });

                // The wrong-price button asks first. Cancel only closes the dialog; Go dismisses
                // it and opens a fixed web page with ACTION_VIEW.
                wrongPriceButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(stationList.this);
                        builder.setTitle(R.string.wrong_price_title)
                                .setIcon(R.drawable.ic_wrong_price)
                                .setMessage(R.string.wrong_price_summary)
                                .setCancelable(false)
                                .setNegativeButton(R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        })
                                .setPositiveButton(R.string.go,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                                Intent i = new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse("https://mobile.eservices.cyprus.gov.cy/mcit_ccpr/PBL_MCIT_PetroleumPrices"));
                                                startActivity(i);
                                            }
                                        });
                        AlertDialog alert11 = builder.create();
                        alert11.show();
                    }
                });

                // The rating dialog gets the station's guid for the request, getRegion as its
                // header text and getNote to choose its logo.
                rateButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showRatingDialog(station.getGuid(), station.getRegion(), station.getNote());
                    }
                });

                // The four filters are separate ifs, not else-ifs. If two of the three mode flags
                // were true at once, the same card would be added twice, and addView throws for a
                // child that already has a parent.
                if (viewportMode && viewportBounds.contains(new LatLng(station.getLatitude(), station.getLongitude()))) {
                    total_stations++;
                    fl.addView(slitem);
                }
                // Favorites mode matches the entry enclosed by ";", as the heart above does.
                if (favoritesMode && (";" + favorites).contains(";" + station.getUrl() + ";")) {
                    total_stations++;
                    fl.addView(slitem);
                }
                // Rating mode keeps only cards with at least three raters and records that one was
                // found, which onOptionsItemSelected and onPrepareOptionsMenu read.
                if (ratingMode && hasRatings) {
                    hasRatedStation = true;
                    total_stations++;
                    fl.addView(slitem);

                }
                // When none of the three filtering modes is set, every card is added, whatever
                // viewAllMode holds.
                if (!viewportMode && !favoritesMode && !ratingMode) {
                    total_stations++;
                    fl.addView(slitem);
                }
            }

            // An empty viewport only produces a message. The old cards were already removed at
            // index 0.
            if (viewportMode && total_stations == 0) {
                Toasty.warning(getApplicationContext(), getText(R.string.viewportStationError), Toast.LENGTH_SHORT, true).show();
            }

            // The title shows the number of cards actually added, which can be lower than
            // stations.length.
            if (favoritesMode) {
                if (getActionBar() != null)
                    getActionBar().setTitle(getText(R.string.favorite_list) + " (" + total_stations + ")");
            } else {
                if (ratingMode) {
                    // Rating mode with nothing to show falls back to all stations, saves viewAll
                    // and reloads. That reload comes back into this method through sortStations
                    // with ratingMode now false.
                    if (total_stations == 0) {
                        SharedPreferences prefs;
                        prefs = PreferenceManager.getDefaultSharedPreferences(this);
                        final SharedPreferences.Editor editor = prefs.edit();
                        hasRatedStation = false;
                        Toasty.warning(getApplicationContext(), getText(R.string.ratings_error), Toast.LENGTH_SHORT, true).show();
                        viewAllMode = true;
                        favoritesMode = false;
                        ratingMode = false;
                        editor.putString("viewType", "viewAll");
                        editor.apply();
                        loadStationsFromDataset();
                    } else {
                        if (getActionBar() != null)
                            getActionBar().setTitle(getText(R.string.title_activity_stationlist) + " (" + total_stations + ")");
                    }
                } else {
                    if (getActionBar() != null)
                        getActionBar().setTitle(getText(R.string.title_activity_stationlist) + " (" + total_stations + ")");
                }
            }
        } else {
            // In favorites mode a null first entry switches to the full list and checks viewAll.
            // optionsMenu must exist by this point.
            if (favoritesMode) {
                Toasty.warning(getApplicationContext(), getText(R.string.favorites_error), Toast.LENGTH_SHORT, true).show();
                viewAllMode = true;
                favoritesMode = false;
                ratingMode = false;
                optionsMenu.findItem(R.id.viewAll).setChecked(true);
                loadStationsFromDataset();
            }
        }
        // The progress bar is hidden on every path, including after the fallback reloads.
        progressBar.setVisibility(ProgressBar.GONE);
    }

    /**
     * Parses the cached XML twice. The first pass counts price entries and finds the lowest and
     * highest price. The second fills StationInfo objects, colors each by its place in that range
     * and computes cost estimates, then sortStations orders and draws them. Any exception, from
     * the parser or from a malformed number, ends the method with an error message and no redraw;
     * stations may then be only partly filled.
     */
    private void loadStationsFromDataset() {
        String xmlData = loadDatasetXml();
        try {
            // dataLoaded is set before any parsing, so a failing parse still counts as loaded for
            // the menu cases.
            dataLoaded = true;
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setColor(Color.BLACK);
            // A new parser is created for every call; the same instance is reset with setInput for
            // the second pass.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            String station_ID = "";
            int eventType, stationCount = 0;
            Boolean stationNode = false, priceSet = false;
            double minPrice = 0, maxPrice = 0;
            // first pass: count the stations and find the price range
            xmlPullParser.setInput(new StringReader(xmlData));
            eventType = xmlPullParser.getEventType();
            // This pass never resets stationNode. After the first gs start tag, every ft tag
            // counts, and its pr attribute must parse as a double.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (xmlPullParser.getName().equalsIgnoreCase("gs")) {
                        stationNode = true;
                    } else if (xmlPullParser.getName().equalsIgnoreCase("ft") && stationNode) {
                        double price = Double.parseDouble(xmlPullParser.getAttributeValue(null, "pr"));
                        stationCount++;
                        // The first price seeds both ends of the range; later prices only widen
                        // it.
                        if (!priceSet) {
                            minPrice = price;
                            maxPrice = minPrice;
                            priceSet = true;
                        } else {
                            if (price < minPrice) {
                                minPrice = price;
                            }
                            if (price > maxPrice) {
                                maxPrice = price;
                            }
                        }
                    }
                }
                eventType = xmlPullParser.next();
            }
            // One slot per counted ft tag. The second pass stores one station per closing gs tag,
            // so the counts agree only when each station has one ft tag.
            stations = new StationInfo[stationCount];
            // second pass: build the station entries
            xmlPullParser.setInput(new StringReader(xmlData));
            eventType = xmlPullParser.getEventType();
            // One StationInfo collects the tags of a station and is replaced with a new one when
            // gs closes, so each slot holds its own object.
            StationInfo station_item = new StationInfo();
            stationNode = false;
            stationCount = 0;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (xmlPullParser.getName().equalsIgnoreCase("gs")) {
                        // Reads the id, guid and ddid attributes of gs. getAttributeValue returns
                        // null for a missing attribute.
                        station_ID = xmlPullParser.getAttributeValue(null, "id");
                        station_item.setUrl(station_ID);
                        station_item.setGuid(xmlPullParser.getAttributeValue(null, "guid"));
                        station_item.setDdid(xmlPullParser.getAttributeValue(null, "ddid"));
                        stationNode = true;
                    } else if (xmlPullParser.getName().equalsIgnoreCase("lt")) {
                        if (stationNode) {
                            station_item.setLatitude(Double.valueOf(xmlPullParser.nextText()));
                        }
                    } else if (xmlPullParser.getName().equalsIgnoreCase("lg")) {
                        if (stationNode) {
                            station_item.setLongitude(Double.valueOf(xmlPullParser.nextText()));
                        }
                    } else if (xmlPullParser.getName().equalsIgnoreCase("feat")){
                        if (stationNode){
                            // An h24 value of "0" means not open all day, and any other value
                            // means open. A missing attribute gives null, and equals then throws.
                            station_item.setOpen24h(!xmlPullParser.getAttributeValue(null, "h24").equals("0"));
                        }
                    } else if (xmlPullParser.getName().equalsIgnoreCase("ow")) {
                        if (stationNode) {
                            // The system configuration's language decides transliteration, not the
                            // en-US default Locale set in onCreate. Every language other than
                            // Greek gets transliterateGreek output.
                            if (!Resources.getSystem().getConfiguration().locale.getLanguage().equals("el"))
                                station_item.setRegion(MainActivity.transliterateGreek(xmlPullParser.nextText()));
                            else
                                station_item.setRegion(xmlPullParser.nextText());
                        }
                    } else if (xmlPullParser.getName().equalsIgnoreCase("ac")) {
                        if (stationNode) {
                            // The text of ac is what populateStationList tests to enable the map
                            // button.
                            station_item.setStationId(xmlPullParser.nextText());
                        }
                    } else if (xmlPullParser.getName().equalsIgnoreCase("ft")) {
                        if (stationNode) {
                            // ft supplies fuel id, price and time as attributes, then its text
                            // becomes the fuel name. nextText leaves the parser on the end tag.
                            station_item.setFuelId(xmlPullParser.getAttributeValue(null, "id"));
                            station_item.setFuel(xmlPullParser.getAttributeValue(null, "pr"));
                            station_item.setDate(xmlPullParser.getAttributeValue(null, "dt"));
                            if (!Resources.getSystem().getConfiguration().locale.getLanguage().equals("el"))
                                station_item.setFuelName(MainActivity.transliterateGreek(xmlPullParser.nextText()));
                            else
                                station_item.setFuelName(xmlPullParser.nextText());

                        }
                    } else if (xmlPullParser.getName().equalsIgnoreCase("rt")) {
                        if (stationNode) {
                            // The rt, mo1 to mo3 and stddev1 to stddev3 texts are stored as
                            // strings and only parsed later, when the station closes and when
                            // cards are drawn.
                            station_item.setRating(xmlPullParser.nextText());
                        }
                    } else if (xmlPullParser.getName().equalsIgnoreCase("mo1")) {
                        if (stationNode) {
                            station_item.setFuelType(xmlPullParser.nextText());
                        }
                    } else if (xmlPullParser.getName().equalsIgnoreCase("mo2")) {
                        if (stationNode) {
                            station_item.setFuelGrade(xmlPullParser.nextText());
                        }
                    } else if (xmlPullParser.getName().equalsIgnoreCase("mo3")) {
                        if (stationNode) {
                            station_item.setRatingText(xmlPullParser.nextText());
                        }
                    } else if (xmlPullParser.getName().equalsIgnoreCase("stddev1")) {
                        if (stationNode) {
                            station_item.setTitle(xmlPullParser.nextText());
                        }
                    } else if (xmlPullParser.getName().equalsIgnoreCase("stddev2")) {
                        if (stationNode) {
                            station_item.setSubtitle(xmlPullParser.nextText());
                        }
                    } else if (xmlPullParser.getName().equalsIgnoreCase("stddev3")) {
                        if (stationNode) {
                            station_item.setLabel(xmlPullParser.nextText());
                        }
                    } else if (xmlPullParser.getName().equalsIgnoreCase("br")) {
                        // The br id attribute is stored even outside a gs element; the text
                        // handling below needs stationNode.
                        station_item.setNote(xmlPullParser.getAttributeValue(null, "id"));
                        if (stationNode) {
                            station_item.setBrand(xmlPullParser.nextText());
                            // After setBrand stores the raw text, two exact getBrand values are
                            // replaced with short forms.
                            if (station_item.getBrand().equals("ΑΙΓΑΙΟ (AEGEAN)")) {
                                station_item.setBrand("AEGEAN");
                            } else if (station_item.getBrand().equals("ΑΝΕΞΑΡΤΗΤΟ ΠΡΑΤΗΡΙΟ")) {
                                station_item.setBrand("ΑΠ");
                            }
                            // For non-Greek system languages, setBrand is called once more with
                            // the transliterated getBrand value, after the replacement above.
                            if (!Resources.getSystem().getConfiguration().locale.getLanguage().equals("el"))
                                station_item.setBrand(MainActivity.transliterateGreek(station_item.getBrand()));
                        }
                    } else if (xmlPullParser.getName().equalsIgnoreCase("ad")) {
                        if (stationNode) {
                            if (!Resources.getSystem().getConfiguration().locale.getLanguage().equals("el"))
                                station_item.setAddress(MainActivity.transliterateGreek(xmlPullParser.nextText()));
                            else
                                station_item.setAddress(xmlPullParser.nextText());

                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    // A closing gs completes the station: price color, logo id, a parse check of
                    // the rating values, cost estimates, and storing it in the next slot.
                    if (xmlPullParser.getName().equalsIgnoreCase("gs")) {
                        double current_fuelPrice = Double.parseDouble(station_item.getFuel());
                        // The band is 15% of the price range. With a lowest price of 1.30 and a
                        // highest of 1.50 the band is 0.03: above 1.47 is red, below 1.33 is
                        // green, and the rest is blue. When all prices are equal the band is 0,
                        // and every station is blue.
                        double band = (maxPrice - minPrice) * 0.15;
                        if (current_fuelPrice > (maxPrice - band)) {
                            paint.setColor(Color.argb(255, 224, 0, 0));
                            station_item.setColor(Color.argb(255, 224, 0, 0));
                        } else if (Double.parseDouble(station_item.getFuel()) < (minPrice + band)) {
                            paint.setColor(Color.argb(255, 20, 142, 22));
                            station_item.setColor(Color.argb(255, 20, 142, 22));
                        } else {
                            paint.setColor(Color.argb(255, 0, 0, 207));
                            station_item.setColor(Color.argb(255, 0, 0, 207));
                        }

                        // setFuelTypeId gets getNote, or "0" when no drawable named "l" plus
                        // getNote exists.
                        int resourceId = getResources().getIdentifier("com.zenlanor.fuelcy:drawable/l" + station_item.getNote(), null, null);
                        station_item.setFuelTypeId(station_item.getNote());
                        if (resourceId == 0)
                            station_item.setFuelTypeId("0");
                        // a malformed rating value aborts the parsing
                        Float.parseFloat(station_item.getFuelType());
                        Float.parseFloat(station_item.getFuelGrade());
                        Float.parseFloat(station_item.getRatingText());
                        // No distance cost is computed without a location, for a fuelType
                        // of "5" or "7", or for a searchRadius above 50. Surcharge is then 100.0
                        // and total is twice the price, so surcharge sorting orders these stations
                        // exactly as price sorting would.
                        if (!hasLocation || fuelType.equals("5") || fuelType.equals("7") || searchRadius > 50) {
                            station_item.setSurcharge(100.0);
                            station_item.setTotal(Double.parseDouble(station_item.getFuel()) * 2.0);
                            stations[stationCount] = station_item;
                        } else {
                            double distanceMeters = SphericalUtil.computeDistanceBetween(new LatLng(currentLat, currentLon), new LatLng(station_item.getLatitude(), station_item.getLongitude()));
                            // The SphericalUtil.computeDistanceBetween result is divided by 1000
                            // and multiplied by 1.2 before estimateSurcharge. A result of 5000
                            // gives 6.0, and with consumption 6 and price 1.50 the surcharge is
                            // 2 × 6.0 × 0.06 × 1.50 = 1.08.
                            station_item.setSurcharge(estimateSurcharge(distanceMeters / 1000 * 1.2, Double.parseDouble(station_item.getFuel())));
                            // This reduces to surcharge divided by price. With refuelAmount 30 and
                            // price 1.50 that is 20 litres, and 20 × 1.08 / 30 = 0.72. A
                            // refuelAmount of 0 makes the expression 0/0, which is NaN.
                            double totalPerLitre = ((refuelAmount / Double.parseDouble(station_item.getFuel()) * station_item.getSurcharge()) / refuelAmount);
                            station_item.setTotalPerLitre(totalPerLitre);
                            // The total divides the amount by the litres left after subtracting
                            // totalPerLitre. In the example that is 30 / (20 − 0.72) ≈ 1.556 per
                            // litre.
                            station_item.setTotal(refuelAmount / (refuelAmount / Double.parseDouble(station_item.getFuel()) - station_item.getTotalPerLitre()));
                            stations[stationCount] = station_item;
                        }
                        // stationCount now points at the next slot. More closing gs tags than
                        // counted slots makes the next store throw ArrayIndexOutOfBoundsException.
                        stationCount++;
                        station_item = new StationInfo();
                        station_ID = "";
                        stationNode = false;
                    }
                }
                eventType = xmlPullParser.next();
            }
            // Sorting also draws the list, because sortStations ends by calling
            // populateStationList.
            sortStations(stations);
        } catch (Exception e) {
            // The message carries the line number of the top stack frame and the exception text.
            Toasty.warning(getApplicationContext(), "Error Number2: " + e.getStackTrace()[0].getLineNumber() + e.toString(), Toast.LENGTH_LONG, true).show();
        }
    }

    /**
     * Adds or removes one entry in the ";"-terminated favorites string and saves it under
     * "favorites". Removal asks first. In favorites mode it refetches the favorites while some
     * remain; otherwise it switches to the full list. Adding is refused once 20 entries exist. The
     * editor is created up front, and the dialog's Yes callback uses it later.
     */
    private void toggleFavorite(final String favorite) {
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = prefs.edit();
        // Presence is tested with the entry enclosed by ";", so id 2 does not match inside "12;".
        if ((";" + favorites).contains(";" + favorite + ";")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getText(R.string.action_remove_favorite_confirm));
            builder.setCancelable(true);
            builder.setPositiveButton(getText(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // A leading ";" is added, ";id;" is replaced with ";", and the added ";" is
                    // dropped again, so removing 2 leaves "12;" whole.
                    favorites = (";" + favorites).replace(";" + favorite + ";", ";").substring(1);
                    editor.putString("favorites", favorites);
                    editor.apply();
                    Toasty.success(getApplicationContext(), getText(R.string.action_remove_favorite_done), Toast.LENGTH_LONG, true).show();
                    // In favorites mode with entries left, the favorites request redraws and the
                    // callback returns early. With none left, an error is shown before the switch
                    // below. Outside favorites mode the switch below also runs, so removing a
                    // favorite always ends in the full list view.
                    if (favoritesMode) {
                        if (!favorites.equals("")) {
                            loadFavorites();
                            dialogInterface.cancel();
                            return;
                        } else {
                            Toasty.warning(getApplicationContext(), getText(R.string.favorites_error), Toast.LENGTH_LONG, true).show();
                        }
                    }
                    viewAllMode = true;
                    favoritesMode = false;
                    viewportMode = false;
                    ratingMode = false;
                    editor.putString("viewType", "viewAll");
                    editor.apply();
                    // optionsMenu must already exist when the user confirms.
                    optionsMenu.findItem(R.id.viewAll).setChecked(true);
                    loadStationsFromDataset();
                    dialogInterface.cancel();
                }
            });
            builder.setNegativeButton(getText(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // An empty string splits into one empty element, so an empty list counts as 1 and
            // still accepts an entry. With 19 entries, 19 < 20 allows a twentieth; with 20
            // entries, adding is refused.
            int max_qtyFavs = 20;
            if (favorites.split(";").length < max_qtyFavs) {
                favorites = favorites + favorite + ";";
                editor.putString("favorites", favorites);
                editor.apply();
                Toasty.success(getApplicationContext(), getText(R.string.action_add_favorite_done), Toast.LENGTH_LONG, true).show();
                // Reloading the dataset list redraws the card, so its heart turns red.
                loadStationsFromDataset();
            } else {
                Toasty.warning(getApplicationContext(), getText(R.string.favorites_many), Toast.LENGTH_LONG, true).show();
            }
        }
    }

    /**
     * Passes the chosen coordinates to the Global application object as one "lat,lon" string,
     * marks data as loaded there and finishes the activity; a point outside stationsBounds needs
     * confirmation first. The strings must parse as doubles for the bounds test. No result intent
     * is set, so the choice travels only through Global.
     */
    private void selectStation(final String stationLat, final String stationLon) {
        if (stationsBounds.contains(new LatLng(Double.parseDouble(stationLat), Double.parseDouble(stationLon)))) {
            ((Global) getApplication()).setDataLoaded(true);
            ((Global) getApplication()).setLastDataset(stationLat + "," + stationLon);
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(stationList.this);
            builder.setMessage(getText(R.string.out_of_bound_confirm));
            builder.setCancelable(true);
            builder.setPositiveButton(getText(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ((Global) getApplication()).setDataLoaded(true);
                    ((Global) getApplication()).setLastDataset(stationLat + "," + stationLon);
                    finish();
                    dialogInterface.cancel();
                }
            });
            builder.setNegativeButton(getText(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Asks for this device's earlier rating of a station and lets RatingFetchHandler open the
     * rating dialog with the answer. The request URL is the buildApiUrl result, then "-", the
     * device's ANDROID_ID and the station guid. stationName and brandId only reach the dialog's
     * header text and logo.
     */
    private void showRatingDialog(final String stationGUID, final String stationName, final String brandId) {
        if (isOnline()) {
            progressBar.setVisibility(ProgressBar.VISIBLE);
            AsyncHttpClient client = new AsyncHttpClient();
            try {
                client.get(MainActivity.buildApiUrl("kl2byRmbh1DRJR2PwhGcuUGdhJ3")
                        + "-" + Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID) +
                        "&sGUID=" + stationGUID,
                        new RatingFetchHandler(this, stationGUID, stationName, brandId));
            } catch (Exception e) {
                // A failure while starting the request hides the progress bar and shows the
                // rating_delete_error text, the same text that RatingFetchHandler.onFailure uses.
                progressBar.setVisibility(ProgressBar.GONE);
                Toasty.error(getApplicationContext(), getText(R.string.rating_delete_error), Toast.LENGTH_LONG, true).show();
            }
        } else {
            // Offline, nothing is sent and only a dialog that closes on its button is shown; the
            // progress bar was never made visible.
            AlertDialog.Builder builder = new AlertDialog.Builder(stationList.this);
            builder.setTitle(R.string.connection_error)
                    .setIcon(R.drawable.ic_action_error)
                    .setMessage(R.string.no_internet)
                    .setCancelable(false)
                    .setNegativeButton(R.string.close,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert11 = builder.create();
            alert11.show();
        }
    }

    /**
     * Sends or deletes this device's rating for a station, chosen by type "delete" or "send"; no
     * other type value is handled. Package-private so the rating dialog listeners can call it. The
     * onSuccess callback of either request calls downloadStations at the center of
     * stationsBounds, so the list gets fresh rating data, and marks the map ready in Global.
     */
    final void submitRating(final String GUID, final String type, final float ratingBar1No, final float ratingBar2No, final float ratingBar3No) {
        String up;
        if (isOnline()) {
            progressBar.setVisibility(ProgressBar.VISIBLE);
            AsyncHttpClient client = new AsyncHttpClient();
            // The delete URL ends in "&del=" with an empty value; the three rating arguments are
            // not sent.
            if (type.equals("delete")) {
                try {
                    client.get(MainActivity.buildApiUrl("kl2byRmbh1DRJR2PwhGcuUGdhJ3")
                            + "-" + Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID) +
                            "&sGUID=" + GUID + "&del=",
                            new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    progressBar.setVisibility(ProgressBar.GONE);
                                    // The refresh caches a new dataset and sets needsReload, so
                                    // the list redraws from it and later view changes parse it
                                    // again.
                                    downloadStations(stationsBounds.getCenter().latitude, stationsBounds.getCenter().longitude);
                                    ((Global) getApplication()).setMapReady(true);
                                    Toasty.success(getApplicationContext(), getText(R.string.rating_delete_submitted), Toast.LENGTH_LONG, true).show();
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    progressBar.setVisibility(ProgressBar.GONE);
                                    Toasty.error(getApplicationContext(), getText(R.string.rating_delete_error), Toast.LENGTH_LONG, true).show();
                                }
                            });
                } catch (Exception e) {
                    progressBar.setVisibility(ProgressBar.GONE);
                    Toasty.error(getApplicationContext(), getText(R.string.rating_delete_error), Toast.LENGTH_LONG, true).show();
                }
            } else if (type.equals("send")) {
                // an existing rating of this device is updated instead of added
                if (ratingExists)
                    up = "&up=";
                else
                    up = "";
                try {
                    // Float values print with a decimal point, so the query carries text such as
                    // r1=4.0. SendButtonListener passes these only when every bar is at least 1.
                    client.get(MainActivity.buildApiUrl("kl2byRmbh1DRJR2PwhGcuUGdhJ3")
                            + "-" + Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID) +
                            "&sGUID=" + GUID + "&r1=" + ratingBar1No + "&r2=" + ratingBar2No + "&r3=" + ratingBar3No + up,
                            new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    progressBar.setVisibility(ProgressBar.GONE);
                                    downloadStations(stationsBounds.getCenter().latitude, stationsBounds.getCenter().longitude);
                                    ((Global) getApplication()).setMapReady(true);
                                    Toasty.success(getApplicationContext(), getText(R.string.rating_submitted), Toast.LENGTH_LONG, true).show();
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    progressBar.setVisibility(ProgressBar.GONE);
                                    Toasty.error(getApplicationContext(), getText(R.string.rating_submit_error), Toast.LENGTH_LONG, true).show();
                                }
                            });
                } catch (Exception e) {
                    progressBar.setVisibility(ProgressBar.GONE);
                    Toasty.error(getApplicationContext(), getText(R.string.rating_submit_error), Toast.LENGTH_LONG, true).show();
                }
            }
        } else {
            // Offline, no request is in flight, so the progress bar is hidden before the dialog.
            progressBar.setVisibility(ProgressBar.GONE);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.connection_error)
                    .setIcon(R.drawable.ic_action_error)
                    .setMessage(R.string.no_internet)
                    .setCancelable(false)
                    .setNegativeButton(R.string.close,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Returns the XML cached under "dataset" by saveDatasetPref, or an empty string before any
     * download.
     */
    private String loadDatasetXml() {
        String xmlString = "";

        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        xmlString = prefs.getString("dataset", "");
        return xmlString;
    }

    /**
     * Reads the intent extras and preferences into fields, then draws the list from the cached
     * dataset. The order matters: the location and radius must be set before the sort preference
     * is resolved, and the mode flags before the loaders run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stationlist);

        FlexboxLayout fl;
        ScrollView sv;
        float dpi;

        Bundle extras = getIntent().getExtras();

        progressBar = findViewById(R.id.progressBar2);

        dpi = this.getResources().getDisplayMetrics().density;
        LayoutInflater inflater = getLayoutInflater();

        // Inflated once here and reused by every rating dialog for the activity's lifetime.
        ratingView = inflater.inflate(R.layout.rating_layout, null);
        // slv is a second, unattached copy of the layout, so fl and sv below point into it, not
        // into the list on screen.
        View slv = inflater.inflate(R.layout.activity_stationlist, null);

        fl = slv.findViewById(R.id.stationlist_flexbox);
        sv = slv.findViewById(R.id.list_scrollview);

        ratingBar1 = ratingView.findViewById(R.id.ratingBar1);
        ratingBar2 = ratingView.findViewById(R.id.ratingBar2);
        ratingBar3 = ratingView.findViewById(R.id.ratingBar3);

        ratingLogo = ratingView.findViewById(R.id.rating_logo);
        ratingOwnerView = ratingView.findViewById(R.id.rating_owner);

        // If this lookup fails, appVersion stays null and request URLs then contain "null".
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            Toasty.warning(getApplicationContext(), "Error Number1: " + e.getStackTrace()[0].getLineNumber() + e.toString(), Toast.LENGTH_LONG, true).show();
        }

        if (getActionBar() != null)
            getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

        // Bundle.getDouble returns 0.0 for a missing key. The bounds built here are read by
        // populateStationList and selectStation, so the starting intent must supply these extras.
        if (extras != null) {
            currentLat = extras.getDouble("currentlat");
            currentLon = extras.getDouble("currentlon");
            searchRadius = extras.getDouble("distance");
            // LatLngBounds throws when the southwest latitude is above the northeast latitude.
            viewportBounds = new LatLngBounds(new LatLng(extras.getDouble("viewportSWlat"), extras.getDouble("viewportSWlon")),
                    new LatLng(extras.getDouble("viewportNElat"), extras.getDouble("viewportNElon")));
            stationsBounds = new LatLngBounds(new LatLng(extras.getDouble("stationsviewportSWlat"), extras.getDouble("stationsviewportSWlon")),
                    new LatLng(extras.getDouble("stationsviewportNElat"), extras.getDouble("stationsviewportNElon")));
            // Both coordinates must be nonzero. A position with exactly 0 latitude or longitude
            // counts as having no location.
            if (currentLat != 0.0 && currentLon != 0.0) {
                hasLocation = true;
            }
        }

        // The en-US default makes String.format use a dot as the decimal mark in the distance,
        // surcharge and total texts.
        Locale.setDefault(new Locale("en", "US"));

        SharedPreferences getprefs = PreferenceManager.getDefaultSharedPreferences(this);

        // An unset fuel type preference becomes "1".
        if (getprefs.getString("ftype", "").equals("")) {
            fuelType = "1";
        } else {
            fuelType = getprefs.getString("ftype", "");
        }

        // An unset sortType or "byPrice" means price sort, and "byDistance" means distance sort.
        if (getprefs.getString("sortType", "").equals("") || getprefs.getString("sortType", "").equals("byPrice")) {
            priceSort = true;
            distanceSort = false;
            surchargeSort = false;
        } else if (getprefs.getString("sortType", "").equals("byDistance")) {
            priceSort = false;
            distanceSort = true;
            surchargeSort = false;
        } else {
            // Any other stored sort value means surcharge sort, unless no estimate can be
            // computed: fuel type "5" or "7", a radius above 50, or no location. In those cases it
            // uses price sort.
            if ((getprefs.getString("ftype", "").equals("5") || getprefs.getString("ftype", "").equals("7")) || searchRadius > 50 || !hasLocation) {
                priceSort = true;
                distanceSort = false;
                surchargeSort = false;
            } else {
                priceSort = false;
                distanceSort = false;
                surchargeSort = true;
            }
        }

        // An unset value or "viewAll" opens the full list, and so does a stored "byRated". Any
        // value not listed here, such as "byViewport", opens viewport mode.
        if (getprefs.getString("viewType", "").equals("") || getprefs.getString("viewType", "").equals("viewAll")) {
            viewportMode = false;
            favoritesMode = false;
            viewAllMode = true;
            ratingMode = false;
        } else if (getprefs.getString("viewType", "").equals("byFavorites")) {
            viewportMode = false;
            favoritesMode = true;
            viewAllMode = false;
            ratingMode = false;
        } else if (getprefs.getString("viewType", "").equals("byRated")) {
            viewportMode = false;
            favoritesMode = false;
            viewAllMode = true;
            ratingMode = false;
        } else if (getprefs.getString("viewType", "").equals("byRating")) {
            viewportMode = false;
            favoritesMode = false;
            viewAllMode = false;
            ratingMode = true;
        } else {
            viewportMode = true;
            favoritesMode = false;
            viewAllMode = false;
            ratingMode = false;
        }

        if (getprefs.getString("favorites", "").equals("")) {
            favorites = "";
        } else {
            // getString with a null default runs only after the value proved non-empty, so
            // favorites is never null here.
            favorites = getprefs.getString("favorites", null);
        }

        // Text in these preferences that is not a number throws NumberFormatException here.
        if (getprefs.getString("consumption", "").equals(""))
            consumption = 0.0;
        else
            consumption = Double.parseDouble(getprefs.getString("consumption", ""));

        if (getprefs.getString("refuel", "").equals(""))
            refuelAmount = 0.0;
        else
            refuelAmount = Double.parseDouble(getprefs.getString("refuel", ""));

        // Forces onPrepareOptionsMenu to run again, so the menu checks the items that match the
        // flags just set.
        invalidateOptionsMenu();

        // With saved favorites, loadFavorites starts a request, and the dataset list below is
        // still drawn, filtered to favorites, until the response redraws it from favoriteStations.
        if (favoritesMode) {
            if (!favorites.equals(""))
                loadFavorites();
            else {
                Toasty.warning(getApplicationContext(), getText(R.string.favorites_error), Toast.LENGTH_LONG, true).show();
                viewAllMode = true;
                favoritesMode = false;
                loadStationsFromDataset();
            }
        }
        // Runs in every mode and gives the list its first content from the cache.
        loadStationsFromDataset();
    }

    /**
     * Inflates the menu and keeps it in optionsMenu, which populateStationList, toggleFavorite,
     * loadFavorites and onOptionsItemSelected use to reach menu items outside this callback.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.activity_list_actions, menu);
        optionsMenu = menu;

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Switches mode or sort order, saves the choice under viewType or sortType and redraws. View
     * cases clear the list, reparse the dataset only when it was never loaded or a download set
     * needsReload, and then call sortStations, which redraws through populateStationList.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FlexboxLayout fl;
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = prefs.edit();
        // The sort submenu item. It is hidden in rating mode, because that mode always sorts by
        // rating.
        final MenuItem sortItem = optionsMenu.findItem(R.id.action_sortType);
        fl = findViewById(R.id.stationlist_flexbox);
        switch (item.getItemId()) {
            case R.id.view_with_Rating:
                progressBar.setVisibility(ProgressBar.VISIBLE);
                editor.putString("viewType", "byRating");
                editor.apply();
                viewportMode = false;
                favoritesMode = false;
                viewAllMode = false;
                ratingMode = true;
                sortItem.setEnabled(false);
                sortItem.setVisible(false);
                fl.removeAllViews();
                // needsReload is cleared only after the reparse, so a later download sets it again
                // for the next change.
                if (!dataLoaded || needsReload) {
                    loadStationsFromDataset();
                    needsReload = false;
                }
                // Sorting by rating redraws the list. If no rated card was shown,
                // populateStationList has already fallen back and cleared hasRatedStation, and the
                // block below repeats the fallback and checks viewAll.
                sortStations(stations);
                if (!hasRatedStation) {
                    Toasty.warning(getApplicationContext(), getText(R.string.ratings_error), Toast.LENGTH_SHORT, true).show();
                    viewAllMode = true;
                    favoritesMode = false;
                    ratingMode = false;
                    editor.putString("viewType", "viewAll");
                    editor.apply();
                    sortItem.setVisible(true);
                    sortItem.setEnabled(true);
                    loadStationsFromDataset();
                    item = optionsMenu.findItem(R.id.viewAll);
                    item.setChecked(true);
                } else {
                    // Toggles the checkmark of the selected item.
                    if (item.isChecked()) item.setChecked(false);
                    else item.setChecked(true);
                }
                progressBar.setVisibility(ProgressBar.GONE);
                return true;
            case R.id.viewAll:
                editor.putString("viewType", "viewAll");
                editor.apply();
                viewportMode = false;
                favoritesMode = false;
                viewAllMode = true;
                ratingMode = false;
                sortItem.setEnabled(true);
                sortItem.setVisible(true);
                fl.removeAllViews();
                if (!dataLoaded || needsReload) {
                    loadStationsFromDataset();
                    needsReload = false;
                }
                sortStations(stations);
                if (item.isChecked()) item.setChecked(false);
                else item.setChecked(true);
                return true;
            case R.id.viewViewport:
                // Viewport mode is refused while offline, even though its list comes from the
                // cached dataset.
                if (isOnline()) {
                    editor.putString("viewType", "byViewport");
                    editor.apply();
                    viewportMode = true;
                    favoritesMode = false;
                    viewAllMode = false;
                    ratingMode = false;
                    sortItem.setEnabled(true);
                    sortItem.setVisible(true);
                    fl.removeAllViews();
                    if (!dataLoaded || needsReload) {
                        loadStationsFromDataset();
                        needsReload = false;
                    }
                    sortStations(stations);
                    if (item.isChecked()) item.setChecked(false);
                    else item.setChecked(true);
                } else {
                    Toasty.warning(getApplicationContext(), getText(R.string.viewportError), Toast.LENGTH_SHORT, true).show();
                }
                return true;
            case R.id.sortDistance:
                // Distance sort needs a location, because sortStations measures from currentLat
                // and currentLon.
                if (hasLocation) {
                    priceSort = false;
                    distanceSort = true;
                    surchargeSort = false;
                    fl.removeAllViews();
                    // In favorites mode favoriteStations is re-sorted instead of stations; only
                    // the favorites response fills it, and until then the cached stations are
                    // sorted and shown filtered to favorites.
                    if (favoritesMode && favoriteStations != null)
                        sortStations(favoriteStations);
                    else
                        sortStations(stations);
                    if (item.isChecked()) item.setChecked(false);
                    else item.setChecked(true);
                    editor.putString("sortType", "byDistance");
                    editor.apply();
                } else {
                    Toasty.warning(getApplicationContext(), getText(R.string.sortDistanceError), Toast.LENGTH_SHORT, true).show();
                }
                return true;
            case R.id.sortPrice:
                priceSort = true;
                distanceSort = false;
                surchargeSort = false;
                fl.removeAllViews();
                if (favoritesMode && favoriteStations != null)
                    sortStations(favoriteStations);
                else
                    sortStations(stations);

                if (item.isChecked()) item.setChecked(false);
                else item.setChecked(true);
                editor.putString("sortType", "byPrice");
                editor.apply();
                return true;
            case R.id.sortSurcharge:
                if (hasLocation) {
                    priceSort = false;
                    distanceSort = false;
                    surchargeSort = true;
                    fl.removeAllViews();
                    // For fuel "5" or "7" or a radius above 50, only a message is shown and
                    // sortType is not saved, while the flags stay on surcharge.
                    if (fuelType.equals("5") || fuelType.equals("7") || searchRadius > 50) {
                        // distance_far when the radius is the cause, ftype_unavailable otherwise.
                        Toasty.warning(getApplicationContext(), getText((searchRadius > 50) ? R.string.distance_far : R.string.ftype_unavailable), Toast.LENGTH_SHORT, true).show();
                    } else {
                        if (favoritesMode && favoriteStations != null)
                            sortStations(favoriteStations);
                        else
                            sortStations(stations);
                        editor.putString("sortType", "bySurcharge");
                        editor.apply();
                    }
                    if (item.isChecked()) item.setChecked(false);
                    else item.setChecked(true);
                } else {
                    Toasty.warning(getApplicationContext(), getText(R.string.sortDistanceError), Toast.LENGTH_SHORT, true).show();
                }
                return true;
            case R.id.viewFavorites:
                editor.putString("viewType", "byFavorites");
                editor.apply();
                viewportMode = false;
                favoritesMode = true;
                viewAllMode = false;
                ratingMode = false;
                sortItem.setEnabled(true);
                sortItem.setVisible(true);
                // An empty favorites string cannot be requested, so the view falls back to the
                // full list and checks viewAll.
                if (!favorites.equals("")) {
                    loadFavorites();
                    if (item.isChecked()) item.setChecked(false);
                    else item.setChecked(true);
                } else {
                    Toasty.warning(getApplicationContext(), getText(R.string.favorites_error), Toast.LENGTH_SHORT, true).show();
                    viewAllMode = true;
                    favoritesMode = false;
                    ratingMode = false;
                    viewportMode = false;
                    editor.putString("viewType", "viewAll");
                    editor.apply();
                    loadStationsFromDataset();
                    progressBar.setVisibility(ProgressBar.GONE);
                    item = optionsMenu.findItem(R.id.viewAll);
                    item.setChecked(true);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Checks the sort and view items that match the flags; it runs after invalidateOptionsMenu and
     * before the menu is shown. Rating mode with no rated card shown checks viewAll and keeps the
     * sort item visible.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem sortType = menu.findItem(R.id.action_sortType);
        MenuItem sortByDistance = menu.findItem(R.id.sortDistance);
        MenuItem sortByPrice = menu.findItem(R.id.sortPrice);
        MenuItem sortBySurcharge = menu.findItem(R.id.sortSurcharge);
        MenuItem viewWithRating = menu.findItem(R.id.view_with_Rating);
        MenuItem viewAll = menu.findItem(R.id.viewAll);
        MenuItem viewInViewport = menu.findItem(R.id.viewViewport);
        MenuItem viewFavorites = menu.findItem(R.id.viewFavorites);

        // Surcharge is checked whenever neither price nor distance is set.
        if (priceSort)
            sortByPrice.setChecked(true);
        else if (distanceSort)
            sortByDistance.setChecked(true);
        else
            sortBySurcharge.setChecked(true);

        if (viewportMode)
            viewInViewport.setChecked(true);
        else if (ratingMode) {
            if (!hasRatedStation) {
                viewAll.setChecked(true);
                sortType.setVisible(true);
            } else {
                viewWithRating.setChecked(true);
                sortType.setVisible(false);
            }
        } else if (favoritesMode)
            viewFavorites.setChecked(true);
        else
            viewAll.setChecked(true);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns true when the active network is connected or connecting. No network, no
     * ConnectivityManager or any exception gives false. Only the device's network state is tested,
     * not whether a request would succeed.
     */
    public boolean isOnline() {
        boolean isConnected = false;

        try {
            ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                    isConnected = true;
                }
            }
        } catch (Exception ignored) {

        }
        return isConnected;
    }

    /**
     * Requests a fresh dataset around lat and lon with the fuel, brand, age and subtype
     * preferences. It caches the whole response under "dataset" and redraws in the current mode.
     * loadFavorites builds its request from the same buildApiUrl prefix and adds "&favs=".
     */
    public void downloadStations(double lat, double lon) {
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        if (isOnline()) {
            progressBar.setVisibility(ProgressBar.VISIBLE);
            AsyncHttpClient client = new AsyncHttpClient();
            try {
                // Arrays.toString turns a set of "2" and "5" into "[2, 5]", and the brackets are
                // cut to send "2, 5", in the set's iteration order. A null set, an empty set, or a
                // bracketed text exactly 79 characters long sends "0".
                Set<String> brandsSet = prefs.getStringSet("brands", null);
                String brandsSend = "0";
                if (brandsSet != null) {
                    String[] brandsArray = brandsSet.toArray(new String[0]);
                    if (!Arrays.toString(brandsArray).equals("[]") && Arrays.toString(brandsArray).length() != 79)
                        brandsSend = Arrays.toString(brandsArray).substring(1, Arrays.toString(brandsArray).length() - 1);
                }
                String daysOld;
                // An unset age preference sends 30.
                if (prefs.getString("daysold", "").equals(""))
                    daysOld = "30";
                else
                    daysOld = prefs.getString("daysold", "");
                client.get(MainActivity.buildApiUrl("=4CZp9mck5WY9YXZk9DcoBnLhRXYk9Fdld2")
                        + appVersion + "-" +
                        Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID)
                        + "&lat=" + lat + "&long=" + lon + "&f=" + prefs.getString("ftype", "")
                        + "&b=" + brandsSend
                        + "&d=" + daysOld
                        + "&p=" + prefs.getString("fsubtype", ""),
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                // The whole body is cached as the new dataset, whatever it
                                // contains; parsing problems appear only when it is loaded.
                                String ratingResult = new String(responseBody);
                                saveDatasetPref(ratingResult, "DATASET");
                                needsReload = true;
                                // Favorites mode refetches the favorites instead of reading the
                                // cache. Viewport, all and rating modes reparse the new dataset
                                // right away.
                                if (favoritesMode) {
                                    loadFavorites();
                                } else if (viewportMode || viewAllMode || ratingMode) {
                                    loadStationsFromDataset();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // The onFailure callback hides the progress bar and shows
                                // download_error; the cached dataset is left unchanged.
                                Toasty.error(getApplicationContext(), getText(R.string.download_error), Toast.LENGTH_LONG, true).show();
                                progressBar.setVisibility(ProgressBar.GONE);
                            }
                        });

            } catch (Exception e) {
                Toasty.error(getApplicationContext(), getText(R.string.download_error), Toast.LENGTH_LONG, true).show();
                progressBar.setVisibility(ProgressBar.GONE);
            }
        } else {
            progressBar.setVisibility(ProgressBar.GONE);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.connection_error)
                    .setIcon(R.drawable.ic_action_error)
                    .setMessage(R.string.no_internet)
                    .setCancelable(false)
                    .setNegativeButton(R.string.close,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert11 = builder.create();
            alert11.show();
        }
    }

    /**
     * Stores XML under "dataset" when saveType is "DATASET", and under "individual" for any other
     * value. apply writes in the background, and any exception is ignored.
     */
    private void saveDatasetPref(String XMLdata, String saveType) {
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = prefs.edit();

        try {
            if (saveType.equals("DATASET")) {
                editor.putString("dataset", XMLdata);
                editor.apply();
            } else {
                editor.putString("individual", XMLdata);
                editor.apply();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Requests the favorite stations, fills favoriteStations from the response and draws them.
     * Favorites missing from the response can then be removed after a prompt. favorites must be
     * non-empty, because its last character is cut off and an empty string would make substring
     * throw. A response without stations falls back to the full list.
     */
    public void loadFavorites() {
        if (isOnline()) {
            progressBar.setVisibility(ProgressBar.VISIBLE);
            // With favorites "a;b;", the separators become commas, "a,b,", and the trailing comma
            // is cut, leaving "a,b".
            String favoriteList = favorites.replace(';', ',');
            favoriteList = favoriteList.substring(0, (favoriteList.length() - 1));
            AsyncHttpClient client = new AsyncHttpClient();
            try {
                // Brand, age and subtype are fixed here at 0, 30 and 0 instead of read from
                // preferences. The stored fuelType is sent.
                client.get(MainActivity.buildApiUrl("=4CZp9mck5WY9YXZk9DcoBnLhRXYk9Fdld2")
                        + appVersion + "-" + Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID)
                        + "&lat=" + currentLat + "&long=" + currentLon + "&f=" + fuelType
                        + "&b=0&d=30&p=" + 0 + "&favs=" + favoriteList,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                // The body is kept in ratingsResponse and parsed twice: first to
                                // count gs elements and collect their ids, then to build the
                                // stations.
                                ratingsResponse = new String(responseBody);
                                try {
                                    int j = 0, eventType;
                                    Boolean stationNode = false;
                                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                                    XmlPullParser xmlPullParser = factory.newPullParser();
                                    xmlPullParser.setInput(new StringReader(ratingsResponse));
                                    eventType = xmlPullParser.getEventType();
                                    // ids of the favorites the server still returns
                                    StringBuilder ratingsResponseListBuilder = new StringBuilder();
                                    while (eventType != XmlPullParser.END_DOCUMENT) {
                                        if (eventType == XmlPullParser.START_TAG) {
                                            if (xmlPullParser.getName().equalsIgnoreCase("gs")) {
                                                j++;
                                                ratingsResponseListBuilder.append(xmlPullParser.getAttributeValue(null, "id")).append(";");
                                            }
                                        }
                                        eventType = xmlPullParser.next();
                                    }
                                    // No gs element at all shows favorites_fuel_error, saves
                                    // viewAll and redraws from the dataset.
                                    if (j == 0) {
                                        SharedPreferences prefs;
                                        prefs = PreferenceManager.getDefaultSharedPreferences(stationList.this);
                                        final SharedPreferences.Editor editor = prefs.edit();
                                        Toasty.warning(getApplicationContext(), getText(R.string.favorites_fuel_error), Toast.LENGTH_SHORT, true).show();
                                        viewAllMode = true;
                                        favoritesMode = false;
                                        viewportMode = false;
                                        ratingMode = false;
                                        editor.putString("viewType", "viewAll");
                                        editor.apply();
                                        loadStationsFromDataset();
                                        progressBar.setVisibility(ProgressBar.GONE);
                                        optionsMenu.findItem(R.id.viewAll).setChecked(true);
                                    } else {
                                        StringBuilder ratingsMissingListBuilder = new StringBuilder();
                                        String[] fl = favorites.split(";");
                                        // Sized by the gs count; the second pass stores one
                                        // station per closing gs tag.
                                        favoriteStations = new StationInfo[j];
                                        xmlPullParser.setInput(new StringReader(ratingsResponse));
                                        eventType = xmlPullParser.getEventType();
                                        StationInfo station_item = new StationInfo();
                                        stationNode = false;
                                        int s_count = 0;
                                        while (eventType != XmlPullParser.END_DOCUMENT) {
                                            if (eventType == XmlPullParser.START_TAG) {
                                                if (xmlPullParser.getName().equalsIgnoreCase("gs")) {
                                                    station_item.setUrl(xmlPullParser.getAttributeValue(null, "id"));
                                                    station_item.setGuid(xmlPullParser.getAttributeValue(null, "guid"));
                                                    station_item.setDdid(xmlPullParser.getAttributeValue(null, "ddid"));
                                                    stationNode = true;
                                                } else if (xmlPullParser.getName().equalsIgnoreCase("lt")) {
                                                    if (stationNode) {
                                                        station_item.setLatitude(Double.valueOf(xmlPullParser.nextText()));
                                                    }
                                                } else if (xmlPullParser.getName().equalsIgnoreCase("lg")) {
                                                    if (stationNode) {
                                                        station_item.setLongitude(Double.valueOf(xmlPullParser.nextText()));
                                                    }
                                                } else if (xmlPullParser.getName().equalsIgnoreCase("feat")){
                                                    if (stationNode){
                                                        station_item.setOpen24h(!xmlPullParser.getAttributeValue(null, "h24").equals("0"));
                                                    }
                                                } else if (xmlPullParser.getName().equalsIgnoreCase("ow")) {
                                                    if (stationNode) {
                                                        if (!Resources.getSystem().getConfiguration().locale.getLanguage().equals("el"))
                                                            station_item.setRegion(MainActivity.transliterateGreek(xmlPullParser.nextText()));
                                                        else
                                                            station_item.setRegion(xmlPullParser.nextText());
                                                    }
                                                } else if (xmlPullParser.getName().equalsIgnoreCase("ac")) {
                                                    if (stationNode) {
                                                        station_item.setStationId(xmlPullParser.nextText());
                                                    }
                                                } else if (xmlPullParser.getName().equalsIgnoreCase("ft")) {
                                                    if (stationNode) {
                                                        station_item.setFuelId(xmlPullParser.getAttributeValue(null, "id"));
                                                        station_item.setFuel(xmlPullParser.getAttributeValue(null, "pr"));
                                                        station_item.setDate(xmlPullParser.getAttributeValue(null, "dt"));
                                                        // The fuel name is stored as received, without the
                                                        // locale-based transliteration applied to the owner,
                                                        // brand and address.
                                                        station_item.setFuelName(xmlPullParser.nextText());
                                                    }
                                                } else if (xmlPullParser.getName().equalsIgnoreCase("rt")) {
                                                    if (stationNode) {
                                                        station_item.setRating(xmlPullParser.nextText());
                                                    }
                                                } else if (xmlPullParser.getName().equalsIgnoreCase("mo1")) {
                                                    if (stationNode) {
                                                        station_item.setFuelType(xmlPullParser.nextText());
                                                    }
                                                } else if (xmlPullParser.getName().equalsIgnoreCase("mo2")) {
                                                    if (stationNode) {
                                                        station_item.setFuelGrade(xmlPullParser.nextText());
                                                    }
                                                } else if (xmlPullParser.getName().equalsIgnoreCase("mo3")) {
                                                    if (stationNode) {
                                                        station_item.setRatingText(xmlPullParser.nextText());
                                                    }
                                                } else if (xmlPullParser.getName().equalsIgnoreCase("stddev1")) {
                                                    if (stationNode) {
                                                        station_item.setTitle(xmlPullParser.nextText());
                                                    }
                                                } else if (xmlPullParser.getName().equalsIgnoreCase("stddev2")) {
                                                    if (stationNode) {
                                                        station_item.setSubtitle(xmlPullParser.nextText());
                                                    }
                                                } else if (xmlPullParser.getName().equalsIgnoreCase("stddev3")) {
                                                    if (stationNode) {
                                                        station_item.setLabel(xmlPullParser.nextText());
                                                    }
                                                } else if (xmlPullParser.getName().equalsIgnoreCase("br")) {
                                                    station_item.setNote(xmlPullParser.getAttributeValue(null, "id"));
                                                    if (stationNode) {
                                                        station_item.setBrand(xmlPullParser.nextText());
                                                        if (station_item.getBrand().equals("ΑΙΓΑΙΟ (AEGEAN)")) {
                                                            station_item.setBrand("AEGEAN");
                                                        } else if (station_item.getBrand().equals("ΑΝΕΞΑΡΤΗΤΟ ΠΡΑΤΗΡΙΟ")) {
                                                            station_item.setBrand("ΑΠ");
                                                        }
                                                        if (!Resources.getSystem().getConfiguration().locale.getLanguage().equals("el"))
                                                            station_item.setBrand(MainActivity.transliterateGreek(station_item.getBrand()));
                                                    }
                                                } else if (xmlPullParser.getName().equalsIgnoreCase("ad")) {
                                                    if (stationNode) {
                                                        if (!Resources.getSystem().getConfiguration().locale.getLanguage().equals("el"))
                                                            station_item.setAddress(MainActivity.transliterateGreek(xmlPullParser.nextText()));
                                                        else
                                                            station_item.setAddress(xmlPullParser.nextText());
                                                    }
                                                }
                                            } else if (eventType == XmlPullParser.END_TAG) {
                                                if (xmlPullParser.getName().equalsIgnoreCase("gs")) {
                                                    // Same cost rules as loadStationsFromDataset, but
                                                    // this tests each station's own fuel id. Every
                                                    // favorite is drawn in black, because no price range
                                                    // is computed here.
                                                    if (!hasLocation || station_item.getFuelId().equals("5") || station_item.getFuelId().equals("7") || searchRadius > 50) {
                                                        station_item.setSurcharge(100.0);
                                                        station_item.setTotal(Double.parseDouble(station_item.getFuel()) * 2.0);
                                                        station_item.setColor(Color.argb(255, 0, 0, 0));
                                                        favoriteStations[s_count] = station_item;
                                                    } else {
                                                        double distanceMeters = SphericalUtil.computeDistanceBetween(new LatLng(currentLat, currentLon), new LatLng(station_item.getLatitude(), station_item.getLongitude()));
                                                        station_item.setSurcharge(estimateSurcharge(distanceMeters / 1000 * 1.2, Double.parseDouble(station_item.getFuel())));
                                                        double totalPerLitre = ((refuelAmount / Double.parseDouble(station_item.getFuel()) * station_item.getSurcharge()) / refuelAmount);
                                                        station_item.setTotalPerLitre(totalPerLitre);
                                                        station_item.setTotal(refuelAmount / (refuelAmount / Double.parseDouble(station_item.getFuel()) - station_item.getTotalPerLitre()));
                                                        station_item.setColor(Color.argb(255, 0, 0, 0));
                                                        favoriteStations[s_count] = station_item;
                                                    }
                                                    s_count++;
                                                    station_item = new StationInfo();
                                                    stationNode = false;
                                                }
                                            }
                                            eventType = xmlPullParser.next();
                                        }
                                        // offer to remove favorites that the server no longer returns
                                        if (!ratingsResponseListBuilder.toString().equals("")) {
                                            for (String favorite : fl) {
                                                // contains checks the favorite enclosed by ";" in the
                                                // collected "id;" text.
                                                if (!(";" + ratingsResponseListBuilder).contains(";" + favorite + ";")) {
                                                    ratingsMissingListBuilder.append(favorite).append(";");
                                                }
                                            }
                                            if (!ratingsMissingListBuilder.toString().equals("")) {
                                                String message = "";
                                                String[] deletedRatings = ratingsMissingListBuilder.toString().split(";");
                                                // More than one missing entry puts the count before
                                                // the plural text; a single one uses the singular
                                                // text.
                                                if (deletedRatings.length > 1)
                                                    message = deletedRatings.length + " " + getText(R.string.delete_disabled_favorites);
                                                else
                                                    message = getText(R.string.delete_disabled_favorite) + "";
                                                final String updatedRatingsString = ratingsMissingListBuilder.toString();

                                                SharedPreferences prefs;
                                                prefs = PreferenceManager.getDefaultSharedPreferences(stationList.this);
                                                final SharedPreferences.Editor editor = prefs.edit();

                                                AlertDialog.Builder builder = new AlertDialog.Builder(stationList.this);
                                                builder.setTitle(R.string.info)
                                                        .setIcon(R.drawable.ic_action_about)
                                                        .setMessage(message)
                                                        .setCancelable(false)
                                                        .setNegativeButton(R.string.no,
                                                                new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int id) {
                                                                        dialog.cancel();
                                                                    }
                                                                })
                                                        .setPositiveButton(R.string.yes,
                                                                new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int id) {
                                                                        // Yes removes each missing entry of
                                                                        // updatedRatingsString from favorites, in the ";id;"
                                                                        // form, and saves it. The list on screen is not
                                                                        // redrawn here.
                                                                        for (String missing : updatedRatingsString.split(";"))
                                                                            favorites = (";" + favorites).replace(";" + missing + ";", ";").substring(1);
                                                                        editor.putString("favorites", favorites);
                                                                        editor.apply();
                                                                        Toasty.success(getApplicationContext(), getText(R.string.favoriteList_deleted), Toast.LENGTH_LONG, true).show();
                                                                        dialog.cancel();
                                                                    }
                                                                });
                                                AlertDialog alert11 = builder.create();
                                                alert11.show();
                                            }
                                        }
                                        progressBar.setVisibility(ProgressBar.GONE);
                                        // favoriteStations is ordered by the active criterion and
                                        // drawn through populateStationList, with favoritesMode
                                        // filtering on favorites.
                                        sortStations(favoriteStations);
                                    }
                                } catch (Exception e) {
                                    progressBar.setVisibility(ProgressBar.GONE);
                                    // The message carries the line number of the top stack frame
                                    // and the exception text.
                                    Toasty.warning(getApplicationContext(), "Error Number3: " + e.getStackTrace()[0].getLineNumber() + " " + e.toString(), Toast.LENGTH_LONG, true).show();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // The onFailure callback only hides the progress bar, with no
                                // message, and leaves the current list as it is.
                                progressBar.setVisibility(ProgressBar.GONE);
                            }
                        }
                );
            } catch (Exception e) {
                progressBar.setVisibility(ProgressBar.GONE);
                Toasty.error(getApplicationContext(), getText(R.string.download_error), Toast.LENGTH_LONG, true).show();
            }
        } else {
            // Offline, no request is made and the current list stays unchanged.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.connection_error)
                    .setIcon(R.drawable.ic_action_error)
                    .setMessage(R.string.no_internet)
                    .setCancelable(false)
                    .setNegativeButton(R.string.close,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    // bubble sort by the active criterion, then shows the list
    private void sortStations(StationInfo[] stations) {
        // Bubble sort in place. Each outer pass moves the last element by the active key to the
        // end of the unsorted part, so n stations need up to n(n−1)/2 comparisons; four stations
        // need 3 + 2 + 1 = 6. The array passed in, stations or favoriteStations, keeps this order
        // for later calls.
        for (int i = 0; i < stations.length - 1; i++) {
            for (int j = 0; j < stations.length - i - 1; j++) {
                // Rating mode ignores the sort flags. It sorts descending by the getFuelType value
                // and breaks ties by the lower getFuel first. Values 4.0 and 4.0 with prices 1.45
                // and 1.40 put the 1.40 station first.
                if (ratingMode) {
                    if (Double.parseDouble(stations[j + 1].getFuelType()) > Double.parseDouble(stations[j].getFuelType())) {
                        StationInfo temp = stations[j];
                        stations[j] = stations[j + 1];
                        stations[j + 1] = temp;
                    } else if ((Double.parseDouble(stations[j + 1].getFuelType()) == Double.parseDouble(stations[j].getFuelType())) && (Double.parseDouble(stations[j + 1].getFuel()) < Double.parseDouble(stations[j].getFuel()))) {
                        StationInfo temp = stations[j];
                        stations[j] = stations[j + 1];
                        stations[j + 1] = temp;
                    }
                } else {
                    if (priceSort) {
                        // Price sort is ascending by getFuel parsed as a double, and equal prices
                        // are never swapped.
                        if (Double.parseDouble(stations[j + 1].getFuel()) < Double.parseDouble(stations[j].getFuel())) {
                            StationInfo temp = stations[j];
                            stations[j] = stations[j + 1];
                            stations[j + 1] = temp;
                        }
                    } else if (distanceSort) {
                        // Distance sort compares the SphericalUtil.computeDistanceBetween results
                        // from the current position and computes both for every comparison;
                        // currentLat and currentLon must be set.
                        if (SphericalUtil.computeDistanceBetween(new LatLng(currentLat, currentLon), new LatLng(stations[j + 1].getLatitude(), stations[j + 1].getLongitude()))
                                < SphericalUtil.computeDistanceBetween(new LatLng(currentLat, currentLon), new LatLng(stations[j].getLatitude(), stations[j].getLongitude()))) {
                            StationInfo temp = stations[j];
                            stations[j] = stations[j + 1];
                            stations[j + 1] = temp;
                        }
                    } else {
                        // Surcharge sort compares the precomputed totals. A NaN total, from a
                        // refuelAmount of 0, makes every comparison false, so such entries are
                        // never swapped.
                        if (stations[j + 1].getTotal() < stations[j].getTotal()) {
                            StationInfo temp = stations[j];
                            stations[j] = stations[j + 1];
                            stations[j + 1] = temp;
                        }
                    }
                }
            }
        }
        // Every sort ends by redrawing the list, so callers do not call populateStationList
        // themselves.
        populateStationList(stations);
    }

    /**
     * Returns twice distanceKM, times consumption per 100, times fuelPrice. For example, 6.0 with
     * consumption 6 and price 1.50 gives 1.08. It reads the consumption field, so the result is 0
     * when that preference is unset.
     */
    public Double estimateSurcharge(double distanceKM, double fuelPrice) {
        return (2.0 * distanceKM) * (consumption / 100) * fuelPrice;
    }
}
