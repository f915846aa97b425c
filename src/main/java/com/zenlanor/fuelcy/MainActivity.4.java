package com.zenlanor.fuelcy;
import static android.widget.Toast.LENGTH_LONG;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;
import geo.GeoUtils;
import java.io.StringReader;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import overlay.StationOverlay;

public class MainActivity extends AppCompatActivity implements OnMapReadyCallback {
    private static long lastUpdateTime;
    LatLngBounds allowedBounds;
    private Paint paint;
    GoogleMap map;
    LatLng currentLocation;
    private LatLng mapCenter;
    private TextView hintText, maxPriceLabel, avgPriceLabel, infoText, maxPriceNumber, minPriceNumber, addressView, noStreetViewText, statusText, headerText;
    TextView extraStationsHint;
    private Button primaryButton, additionalButton, resetViewButton, directionsButton, callButton;
    private ImageButton favoriteButton, directionsButton2, favoriteButton2, myLocationButton, filterButton, listButton, shareButton;
    private ImageView listButtonImage, backgroundImage;
    ImageView headerImage;
    View mapOverlay;
    ProgressBar progressBar;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    RatingBar ratingBarOne, ratingBarTwo, ratingBarThree;
    private FlexboxLayout detailsLayout, detailsLayoutMain;
    private LinearLayout contentLayout;
    private ScrollView scrollView;
    ExpandableRelativeLayout chartsExpander, chartsExpandable;
    private StationOverlay stationOverlay;
    private int failedDialogCount, loadCount;
    private boolean followMode, isFirstLocationResult, isInfoOpen;
    boolean hasInteracted;
    private Menu menu;
    private AlertDialog alertDialog;
    private String message, lastQuery, prefectureName, stationAddress, stationAddress2, stationId, fuelType, brands, brandFilter = null, fuelType2, appVersion, installerSource, lastDate, mapType, favorites;
    Boolean autoZoom;
    private Boolean animationsEnabled, updateEnabled, dataUpdated, cacheCleared, chartsOpen, streetViewCellular, nightMode, isNavigating, smallMarkers, trafficEnabled;
    private Double distance, budgetAmount, consumption, avgPrice, minPrice, maxPrice, latitude, longitude;
    private ArrayList<String> brandNames;
    private ArrayList<String> individualNames;
    private Location lastLocation;
    private LocationManager locationManager;
    private LatLngBounds countryBounds, visibleBounds;

    /**
     * Rebuilds all station markers from the XML held in the "dataset" preference. Parsing takes
     * two passes: the first computes min, max and average price, and the second needs those values
     * to colour each marker. Any parse or number error is reported as a toast by the outer catch,
     * leaving the markers added up to that point.
     */
    public void loadStations() {
        // The existing overlay is hidden before markers are re-added so it does not stay open over
        // a station from the previous data.
        map.c();
        if (stationOverlay.isShowing()) {
            stationOverlay.hide();
        }
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = prefs.edit();

        String testText = getPreference("dataset");
        String defaultLatitude = prefs.getString("defaultLat", "");
        String defaultLongtitude = prefs.getString("defaultLon", "");

        // The saved default location is drawn only when both coordinates are stored. A value that
        // is not numeric throws, and the outer catch handles it.
        if (!defaultLatitude.equals("") && !defaultLongtitude.equals("")) {
            map.addMarker(new MarkerOptions()
                    .position(new LatLng(Double.parseDouble(defaultLatitude), Double.parseDouble(defaultLongtitude)))
                    .S("\u0397 \u03a0\u03c1\u03bf\u03b5\u03c0\u03b9\u03bb\u03b5\u03b3\u03bc\u03ad\u03bd\u03b7 \u03a4\u03bf\u03c0\u03bf\u03b8\u03b5\u03c3\u03af\u03b1 \u03c3\u03b1\u03c2")
                    .T(100.0F)
                    .icon(BitmapDescriptorFactory.defaultMarker(195.0F)));
        }


        try {
            XmlPullParserFactory pullParserFactory;
            pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();
            parser.setInput(new StringReader(testText));
            final TextView readyText = (TextView) findViewById(R.id.readytext);
            readyText.setVisibility(View.INVISIBLE);

            int gss = 0;
            int brand3Count = 0;
            double oilPrice = 0;
            double priceSum = 0;
            int villages = 0;
            Boolean gsc = false;
            Boolean check1 = true;
            MenuItem item12 = this.menu.findItem(R.id.action_tolist);
            int eventType = parser.getEventType();
            // First pass: price statistics

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName = "";
                tagName = parser.getName();

                if (eventType == XmlPullParser.START_TAG) {
                    // gss is never reset. After the first gs tag, every ft tag counts towards the
                    // statistics, including stations the second pass later skips as outsiders.
                    if (tagName.equalsIgnoreCase("gs") == true) {
                        gss = 1;
                    } else if (tagName.equalsIgnoreCase("ft") == true) {
                        if (gss == 1) {
                            // A missing or non-numeric "pr" attribute throws here, which aborts
                            // the whole load.
                            oilPrice = Double.parseDouble(parser.getAttributeValue(null, "pr"));
                            priceSum = priceSum + oilPrice;
                            villages = villages + 1;
                            // The first price seeds both min and max. After that, each price can
                            // move only one end, which is enough because min ≤ max always holds.
                            if (check1 == true) {
                                minPrice = Double.valueOf(oilPrice);
                                maxPrice = Double.valueOf(oilPrice);
                                check1 = false;
                            } else if (oilPrice < minPrice) {
                                minPrice = Double.valueOf(oilPrice);
                            } else if (oilPrice > maxPrice) {
                                maxPrice = Double.valueOf(oilPrice);
                            }
                        }
                    } else if (tagName.equalsIgnoreCase("br") == true
                            && parser.getAttributeValue(null, "id").equals("3")) {
                        brand3Count++;
                    }
                }

                eventType = parser.next();
            }
            int outSiders;
            // villages counts the prices seen. Zero means there is nothing to show, and the else
            // branch clears the summary and shows the "no stations" dialog.
            if (villages > 0) {
                item12.setEnabled(true);
                listButtonImage.setVisibility(View.VISIBLE);
                gsc = false;
                brandNames.clear();
                individualNames.clear();
                // This is an unweighted mean over price entries. For example, prices 1.40, 1.50
                // and 1.60 give 4.50 / 3 = 1.500.
                avgPrice = priceSum / villages;
                maxPriceNumber.setText(String.format(Locale.US,"%.3f",maxPrice));
                addressView.setText(String.format(Locale.US,"%.3f",avgPrice));
                minPriceNumber.setText(String.format(Locale.US,"%.3f",minPrice));
                hintText.setVisibility(View.VISIBLE);
                maxPriceLabel.setVisibility(View.VISIBLE);
                avgPriceLabel.setVisibility(View.VISIBLE);
                infoText.setText(String.format(Locale.US,"%d",villages));

                // A single inflated layout is reused for every marker. Each marker's bitmap is
                // taken from its current state, so every view in it must be set for each station
                // before viewToBitmap is called.
                View markerLayout = null;
                if (!smallMarkers) {
                    markerLayout = View.inflate(getApplicationContext(), R.layout.map_marker, null);
                } else {
                    markerLayout = View.inflate(getApplicationContext(), R.layout.map_marker_small, null);
                }

                TextView markerPrice = (TextView) markerLayout.findViewById(R.id.marker_price);
                TextView markerIs24h = (TextView) markerLayout.findViewById(R.id.marker_24h);
                ImageView markerIndicator = (ImageView) markerLayout.findViewById(R.id.marker_image);
                ImageView accuracyIndicator = (ImageView) markerLayout.findViewById(R.id.marker_accuracy);
                ImageView ratingIndicator = (ImageView) markerLayout.findViewById(R.id.marker_rating_indicator);
                ImageView ratingIndicatorForeground = (ImageView) markerLayout.findViewById(R.id.marker_rating_indicator_foreground);

                // This resets the parser over the same text for the second pass.
                parser.setInput(new StringReader(testText));
                eventType = parser.getEventType();
                // One StationDetails collects the fields of the current gs element. It is replaced
                // with a fresh instance at each gs end tag so the marker tag keeps its own data.
                StationDetails jamesstation = new StationDetails();
                MarkerOptions mark;
                Marker thismarker;

                double maxLatitude = 0, minLatitude = 0, maxLongtitude = 0, minLongtitude = 0;
                // check1 is reused with the opposite meaning: false here means the bounding box is
                // not seeded yet.
                check1 = false;

                int iterations = 0;
                outSiders = 0;

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String tagName = "";
                    tagName = parser.getName();

                    if (eventType == XmlPullParser.START_TAG) {
                        if (tagName.equalsIgnoreCase("gss") == true) {
                            message = parser.getAttributeValue(null, "msg");
                            lastQuery = parser.getAttributeValue(null, "msg2");
                            // The dataset's query date is kept as "lastDownloaded".
                            editor.putString("lastDownloaded", parser.getAttributeValue(null, "qdate"));
                            editor.apply();
                        }
                        if (tagName.equalsIgnoreCase("gs") == true) {
                            jamesstation.setDistrict(parser.getAttributeValue(null, "dd"));
                            jamesstation.setDistrictId(parser.getAttributeValue(null, "ddid"));
                            jamesstation.setMunicipality(parser.getAttributeValue(null, "mun"));
                            jamesstation.setCountry(parser.getAttributeValue(null, "cnt"));
                            jamesstation.setStationId(parser.getAttributeValue(null, "id"));
                            jamesstation.setGuid(parser.getAttributeValue(null, "guid"));
                            jamesstation.getCityName();
                            jamesstation.getCountyName();

                            // gsc gates the child tags so values are read only inside a station
                            // element. It is cleared only when a station is drawn.
                            gsc = true;
                        } else if (tagName.equalsIgnoreCase("lt") == true) {
                            if (gsc == true) {
                                jamesstation.setLatitude(parser.nextText());
                            }
                        } else if (tagName.equalsIgnoreCase("lg") == true) {
                            if (gsc == true) {
                                jamesstation.setLongitude(parser.nextText());
                            }
                        } else if (tagName.equalsIgnoreCase("feat") == true) {
                            if (gsc == true) {
                                // An "h24" value of "0" means not open all day, and any other
                                // value means open. A missing attribute throws.
                                jamesstation.setOpen24h(parser.getAttributeValue(null, "h24").equals("0") ? false : true);
                            }
                        } else if (tagName.equalsIgnoreCase("ow") == true) {
                            if (gsc == true) {
                                // For any system language other than Greek, the owner, brand,
                                // address and fuel names are transliterated.
                                if (!Resources.getSystem().getConfiguration().locale.getLanguage().equals("el")) {
                                    jamesstation.setOwner(transliterateGreek(parser.nextText()));
                                } else {
                                    jamesstation.setOwner(parser.nextText());
                                }
                            }
                        } else if (tagName.equalsIgnoreCase("br") == true) {
                            // The brand id is taken even outside a station element. The last br
                            // seen before the gs end tag wins.
                            jamesstation.setBrandId(parser.getAttributeValue(null, "id"));
                            if (gsc == true) {
                                jamesstation.setBrandName(parser.nextText());
                                // The long Greek brand name is shortened before transliteration.
                                // The comparison uses Greek text, so reversing these two steps
                                // would stop the match.
                                if (jamesstation.getBrandName().equals("ΑΝΕΞΑΡΤΗΤΟ ΠΡΑΤΗΡΙΟ")) {
                                    jamesstation.setBrandName("ΑΠ");
                                }
                                if (!Resources.getSystem().getConfiguration().locale.getLanguage().equals("el")) {
                                    jamesstation.setBrandName(transliterateGreek(jamesstation.getBrandName()));
                                }
                            }
                        } else if (tagName.equalsIgnoreCase("ad") == true) {
                            if (gsc == true) {
                                if (!Resources.getSystem().getConfiguration().locale.getLanguage().equals("el")) {
                                    jamesstation.setAddress(transliterateGreek(parser.nextText()));
                                } else {
                                    jamesstation.setAddress(parser.nextText());
                                }
                            }
                        } else if (tagName.equalsIgnoreCase("ft") == true) {
                            if (gsc == true) {
                                jamesstation.setPrice(parser.getAttributeValue(null, "pr"));
                                jamesstation.setPriceDate(parser.getAttributeValue(null, "dt"));
                                jamesstation.setJid(parser.getAttributeValue(null, "jid"));
                                if (!Resources.getSystem().getConfiguration().locale.getLanguage().equals("el")) {
                                    jamesstation.setFuelName(transliterateGreek(parser.nextText()));
                                } else {
                                    jamesstation.setFuelName(parser.nextText());
                                }
                            }
                        } else if (tagName.equalsIgnoreCase("ac") == true) {
                            if (gsc == true) {
                                jamesstation.setAccuracy(parser.nextText());
                            }
                        } else if (tagName.equalsIgnoreCase("ph1") == true) {
                            if (gsc == true) {
                                jamesstation.setPhone1(parser.nextText());
                            }
                        } else if (tagName.equalsIgnoreCase("ph2") == true) {
                            if (gsc == true) {
                                jamesstation.setPhone2(parser.nextText());
                            }
                        } else if (tagName.equalsIgnoreCase("ex") == true) {
                            if (gsc == true) {
                                String features = "";
                                features = parser.nextText();
                                if (!features.equals("")) {
                                    // Features are ";"-separated codes. Unknown codes are ignored,
                                    // and an empty string sets none.
                                    String featuresDB[] = features.split(";");
                                    for (String feature : featuresDB) {
                                        switch (feature) {
                                            case "pl":
                                                jamesstation.setPl(true);
                                                break;
                                            case "dhl":
                                                jamesstation.setDhl(true);
                                                break;
                                            case "cw":
                                                jamesstation.setCarWash(true);
                                                break;
                                            case "acs":
                                                jamesstation.setAcs(true);
                                                break;
                                            case "ss":
                                                jamesstation.setSs(true);
                                                break;
                                            case "ab":
                                                jamesstation.setAb(true);
                                                break;
                                            case "ilc":
                                                jamesstation.setIlc(true);
                                                break;
                                        }
                                    }
                                }
                            }
                        } else if (tagName.equalsIgnoreCase("rt") == true) {
                            if (gsc == true) {
                                jamesstation.setRating(parser.nextText());
                            }
                        } else if (tagName.equalsIgnoreCase("mo1") == true) {
                            if (gsc == true) {
                                jamesstation.setMo1(parser.nextText());
                            }
                        } else if (tagName.equalsIgnoreCase("mo2") == true) {
                            if (gsc == true) {
                                jamesstation.setMo2(parser.nextText());
                            }
                        } else if (tagName.equalsIgnoreCase("mo3") == true) {
                            if (gsc == true) {
                                jamesstation.setMo3(parser.nextText());
                            }
                        } else if (tagName.equalsIgnoreCase("stddev1") == true) {
                            if (gsc == true) {
                                jamesstation.setStdDev1(parser.nextText());
                            }
                        } else if (tagName.equalsIgnoreCase("stddev2") == true) {
                            if (gsc == true) {
                                jamesstation.setStdDev2(parser.nextText());
                            }
                        } else if (tagName.equalsIgnoreCase("stddev3") == true) {
                            if (gsc == true) {
                                jamesstation.setStdDev3(parser.nextText());
                            }
                        } else if (tagName.equalsIgnoreCase("svi") == true) {
                            if (gsc == true) {
                                jamesstation.setSvi(parser.nextText());
                            }
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        if (tagName.equalsIgnoreCase("gs") == true) {
                            jamesstation.setFavorite(false);
                            // Stations without a latitude or with geocoding accuracy
                            // "ZERO_RESULTS" are not drawn and are counted as outsiders.
                            if (!jamesstation.getLatitude().equals("") && !jamesstation.getAccuracy().equals("ZERO_RESULTS")) {
                                gsc = false;
                                View accuracyIndicator2 = (ImageView) markerLayout.findViewById(R.id.marker_brand_logo);
                                accuracyIndicator.setBackgroundResource(jamesstation.getAccuracy().equals("ROOFTOP") ? getResources().getIdentifier("com.zenlanor.fuelcy:drawable/marker_pin_fine", null, null) : getResources().getIdentifier("com.zenlanor.fuelcy:drawable/marker_pin_coarse", null, null));
                                // The list is prefixed with ";" so every id in it is enclosed by
                                // separators. This stops id 2 from matching inside 12. The same
                                // form is used when toggling favourites below.
                                if ((";" + favorites).contains(";" + jamesstation.getId() + ";")) {
                                    markerIndicator.setBackgroundResource(getResources().getIdentifier("com.zenlanor.fuelcy:drawable/marker_favorite" , null, null));
                                    jamesstation.setFavorite(true);
                                } else {
                                    int markerResource = 0;
                                    if (isInfoOpen) {
                                        accuracyIndicator2.setAlpha(0.85f);
                                        markerResource = getResources().getIdentifier("com.zenlanor.fuelcy:drawable/marker_normal_night" , null, null);
                                    } else {
                                        accuracyIndicator2.setAlpha(1f);
                                        markerResource = getResources().getIdentifier("com.zenlanor.fuelcy:drawable/marker_normal" , null, null);
                                    }
                                    markerIndicator.setBackgroundResource(markerResource);
                                }

                                // The first drawn station seeds the box. After that, latitude and
                                // longitude each widen at most one side per station.
                                if (check1 == false) {
                                    minLatitude = Double.parseDouble(jamesstation.getLatitude());
                                    maxLatitude = Double.parseDouble(jamesstation.getLatitude());
                                    minLongtitude = Double.parseDouble(jamesstation.getLongitude());
                                    maxLongtitude = Double.parseDouble(jamesstation.getLongitude());
                                    check1 = true;
                                } else if (Double.parseDouble(jamesstation.getLatitude()) < minLatitude) {
                                    minLatitude = Double.parseDouble(jamesstation.getLatitude());
                                } else if (Double.parseDouble(jamesstation.getLatitude()) > maxLatitude) {
                                    maxLatitude = Double.parseDouble(jamesstation.getLatitude());
                                }
                                if (Double.parseDouble(jamesstation.getLongitude()) < minLongtitude) {
                                    minLongtitude = Double.parseDouble(jamesstation.getLongitude());
                                } else if (Double.parseDouble(jamesstation.getLongitude()) > maxLongtitude) {
                                    maxLongtitude = Double.parseDouble(jamesstation.getLongitude());
                                }
                                mark = new MarkerOptions().position(new LatLng(Double.parseDouble(jamesstation.getLatitude()), Double.parseDouble(jamesstation.getLongitude())));

                                int fuelResource;
                                // The brand logo is looked up by name "l" + brand id.
                                // getIdentifier returns 0 when no such drawable exists, and the
                                // code falls back to "l0" and records "0" as the logo index used
                                // by the detail view.
                                fuelResource = getResources().getIdentifier("com.zenlanor.fuelcy:drawable/l" + jamesstation.getBrandId(), null, null);
                                jamesstation.setLogoIndex(jamesstation.getBrandId());
                                if (fuelResource == 0) {
                                    fuelResource = getResources().getIdentifier("com.zenlanor.fuelcy:drawable/l" + 0, null, null);
                                    jamesstation.setLogoIndex("0");
                                }
                                // Exact equality with the extremes collects the coordinates of
                                // every cheapest station into brandNames and every dearest station
                                // into individualNames.
                                if (Double.parseDouble(jamesstation.getPrice()) == minPrice.doubleValue()) {
                                    brandNames.add(new String(jamesstation.getLatitude() + "," + jamesstation.getLongitude()));
                                }
                                if (Double.parseDouble(jamesstation.getPrice()) == maxPrice.doubleValue()) {
                                    individualNames.add(new String(jamesstation.getLatitude() + "," + jamesstation.getLongitude()));
                                }
                                // Price colour bands split the range between the lowest and
                                // highest price into 15% slices at each end. For example, with min
                                // 1.400 and max 1.600 the range is 0.200 and 15% of it is 0.030.
                                // Prices above 1.570 are red, prices below 1.430 are green, and
                                // everything else is blue. When every station has the same price
                                // the range is 0, neither strict test can pass, and all markers
                                // come out blue.
                                if (Double.parseDouble(jamesstation.getPrice()) > (maxPrice - ((maxPrice - minPrice) * 0.15))) {
                                    paint.setColor(Color.argb(255, 224, 0, 0));
                                    jamesstation.setPriceColor(Color.argb(255, 224, 0, 0));
                                } else if (Double.parseDouble(jamesstation.getPrice()) < (minPrice + ((maxPrice - minPrice) * 0.15))) {
                                    paint.setColor(Color.argb(255, 20, 142, 22));
                                    jamesstation.setPriceColor(Color.argb(255, 20, 142, 22));
                                } else {
                                    paint.setColor(Color.argb(255, 00, 00, 207));
                                    jamesstation.setPriceColor(Color.argb(255, 00, 00, 207));
                                }
                                // An empty phone becomes "0", which the detail view treats as "no
                                // phone".
                                if (jamesstation.getPhone1().equals("")) {
                                    jamesstation.setPhone1("0");
                                }
                                if (jamesstation.getPhone2().equals("")) {
                                    jamesstation.setPhone2("0");
                                }

                                if (jamesstation.is24h()) {
                                    markerIs24h.setVisibility(View.VISIBLE);
                                } else {
                                    markerIs24h.setVisibility(View.GONE);
                                }

                                accuracyIndicator2.setBackgroundResource(fuelResource);
                                markerPrice.setText(jamesstation.getPrice());
                                markerPrice.setTextColor(jamesstation.getPriceColor());
                                // Rating indicators appear only when there are more than 2
                                // ratings. The same threshold is used in the detail view.
                                if (Integer.parseInt(jamesstation.getRatingCount()) > 2) {
                                    ratingIndicator.setVisibility(View.VISIBLE);
                                    ratingIndicatorForeground.setVisibility(View.VISIBLE);

                                    ViewGroup.LayoutParams params = ratingIndicatorForeground.getLayoutParams();
                                    Resources r = getResources();
                                    float ratingAverage = (Float.parseFloat(jamesstation.getRating1()) + Float.parseFloat(jamesstation.getRating2()) + Float.parseFloat(jamesstation.getRating3())) / 3.0f;
                                    // The rating bar foreground width is proportional to the mean
                                    // of the three ratings, out of 5. Full markers use 42 dp and
                                    // small markers use 28 dp. For example, a mean of 4.0 gives
                                    // 0.8 × 42 = 33.6, which rounds to 34 dp, or 0.8 × 28 = 22.4,
                                    // which rounds to 22 dp on small markers. The dp value is then
                                    // converted to pixels for the current display density.
                                    float px = !smallMarkers ? Math.round((ratingAverage / 5.0f) * 42) : Math.round((ratingAverage / 5.0f) * 28);
                                    int selectedPx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, r.getDisplayMetrics()));
                                    params.width = selectedPx;
                                } else {
                                    ratingIndicator.setVisibility(View.GONE);
                                    ratingIndicatorForeground.setVisibility(View.GONE);
                                }

                                // The marker image is rendered from the fully prepared layout
                                thismarker = map.addMarker(mark.icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(this, markerLayout))));
                                thismarker.setTag(jamesstation);
                            } else {
                                outSiders++;
                            }
                            // iterations counts every station element, drawn or not.
                            iterations++;

                            jamesstation = new StationDetails();
                        }
                    }
                    // The listener is reassigned on every parser event and the last assignment
                    // stays. It reads station data from the clicked marker's tag, not from the
                    // loop variables.
                    map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker thismarker) {
                            // The else branch handles the default-location marker: it shows a
                            // notice and centres the camera on it at zoom 13.
                            if (thismarker.c() == null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.fullScroll(View.FOCUS_UP);
                                    }
                                });

                                try {
                                    StationDetails station = (StationDetails) thismarker.getTag();

                                    LinearLayout ratingNoLayout = (LinearLayout) findViewById(R.id.no_ratings);
                                    LinearLayout ratingYesLayout = (LinearLayout) findViewById(R.id.rating_layout);

                                    ImageView brandLogo = (ImageView) findViewById(R.id.CompLogo);
                                    ImageView postIcon = (ImageView) findViewById(R.id.pl);
                                    ImageView ssIcon = (ImageView) findViewById(R.id.ss);
                                    ImageView cwIcon = (ImageView) findViewById(R.id.cw);
                                    ImageView dhlIcon = (ImageView) findViewById(R.id.dhl);
                                    ImageView abIcon = (ImageView) findViewById(R.id.ab);
                                    ImageView ilcIcon = (ImageView) findViewById(R.id.ilc);
                                    ImageView acsIcon = (ImageView) findViewById(R.id.acs);

                                    FlexboxLayout otherStations2 = (FlexboxLayout) findViewById(R.id.service_layout);
                                    TextView fuelCategory = (TextView) findViewById(R.id.FuelCategory);
                                    TextView fuelCompany = (TextView) findViewById(R.id.FuelCompany);
                                    TextView fuelLastUpdate = (TextView) findViewById(R.id.PriceUpdate);
                                    TextView fuelPrice = (TextView) findViewById(R.id.Price);
                                    TextView fuelFromAvg = (TextView) findViewById(R.id.PriceChange);
                                    TextView fuelFromAvgText = (TextView) findViewById(R.id.PriceChangeText);
                                    TextView fuelOwner = (TextView) findViewById(R.id.Owner);
                                    TextView fuelAddress = (TextView) findViewById(R.id.Address);
                                    TextView accuracyData = (TextView) findViewById(R.id.Accuracy);
                                    TextView kmFromStation = (TextView) findViewById(R.id.DistanceEstimate);
                                    TextView kmFromStationTitle = (TextView) findViewById(R.id.DistanceEstimate_key);
                                    TextView predictedSurcharge = (TextView) findViewById(R.id.Surcharge);
                                    TextView predictedSurchargeTitle = (TextView) findViewById(R.id.Surcharge_key);
                                    TextView totalCostTitle = (TextView) findViewById(R.id.TotalPrice_key);
                                    TextView totalCost = (TextView) findViewById(R.id.TotalPrice);
                                    TextView telephone = (TextView) findViewById(R.id.Telephone);
                                    TextView is24h = (TextView) findViewById(R.id.is24h);
                                    // RATING
                                    TextView ratingVoterCount = (TextView) findViewById(R.id.Rating_people);
                                    RatingBar ratingBar1 = (RatingBar) findViewById(R.id.Rating_bar1);
                                    RatingBar ratingBar2 = (RatingBar) findViewById(R.id.Rating_bar2);
                                    RatingBar ratingBar3 = (RatingBar) findViewById(R.id.Rating_bar3);

                                    ImageView stdDevIndicator1 = (ImageView) findViewById(R.id.stddev1);
                                    ImageView stdDevIndicator2 = (ImageView) findViewById(R.id.stddev2);
                                    ImageView stdDevIndicator3 = (ImageView) findViewById(R.id.stddev3);

                                    // The detail rows are rebuilt on every click, so the previous
                                    // station's rows are removed first.
                                    detailsLayoutMain.removeAllViews();

                                    if (Integer.parseInt(station.getRatingCount()) > 2) {
                                        ratingNoLayout.setVisibility(View.GONE);
                                        ratingYesLayout.setVisibility(View.VISIBLE);
                                        ratingYesLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Toasty.c(getApplicationContext(), getText(R.string.rating_stdev_notice), LENGTH_LONG, true).show();
                                            }
                                        });
                                        ratingBar1.setRating(Float.parseFloat(station.getRating1()));
                                        ratingBar2.setRating(Float.parseFloat(station.getRating2()));
                                        ratingBar3.setRating(Float.parseFloat(station.getRating3()));
                                        ratingVoterCount.setText(station.getRatingCount());
                                        // The spread of each rating is shown as green for 0–1,
                                        // orange for above 1 up to 2, and red otherwise, including
                                        // negative values.
                                        if ((Double.parseDouble(station.getStdDev1()) >= 0.0)  && (Double.parseDouble(station.getStdDev1()) <= 1.0) ) {
                                            stdDevIndicator1.setBackgroundResource(R.drawable.circle_green);
                                        } else if ((Double.parseDouble(station.getStdDev1()) > 1.0) && (Double.parseDouble(station.getStdDev1()) <= 2.0)) {
                                            stdDevIndicator1.setBackgroundResource(R.drawable.circle_orange);
                                        } else {
                                            stdDevIndicator1.setBackgroundResource(R.drawable.circle_red);
                                        }
                                        if ((Double.parseDouble(station.getStdDev2()) >= 0.0)  && (Double.parseDouble(station.getStdDev2()) <= 1.0) ) {
                                            stdDevIndicator2.setBackgroundResource(R.drawable.circle_green);
                                        } else if ((Double.parseDouble(station.getStdDev2()) > 1.0) && (Double.parseDouble(station.getStdDev2()) <= 2.0)) {
                                            stdDevIndicator2.setBackgroundResource(R.drawable.circle_orange);
                                        } else {
                                            stdDevIndicator2.setBackgroundResource(R.drawable.circle_red);
                                        }
                                        if ((Double.parseDouble(station.getStdDev3()) >= 0.0)  && (Double.parseDouble(station.getStdDev3()) <= 1.0) ) {
                                            stdDevIndicator3.setBackgroundResource(R.drawable.circle_green);
                                        } else if ((Double.parseDouble(station.getStdDev3()) > 1.0) && (Double.parseDouble(station.getStdDev3()) <= 2.0)) {
                                            stdDevIndicator3.setBackgroundResource(R.drawable.circle_orange);
                                        } else {
                                            stdDevIndicator3.setBackgroundResource(R.drawable.circle_red);
                                        }
                                    } else {
                                        ratingNoLayout.setVisibility(View.VISIBLE);
                                        ratingYesLayout.setVisibility(View.GONE);
                                    }
                                    if (station.hasAb() || station.hasAcs() || station.hasCarWash() || station.hasDhl() || station.hasIlc() || station.hasSs() || station.hasPl()){
                                        // The services row is shown only for brand id "3", and
                                        // only when at least one service is present.
                                        if (station.getBrandId().equals("3")) {
                                            otherStations2.setVisibility(View.VISIBLE);
                                        } else {
                                            otherStations2.setVisibility(View.GONE);
                                        }
                                    } else {
                                        otherStations2.setVisibility(View.GONE);
                                    }


                                    if (station.hasAcs()) {
                                        acsIcon.setVisibility(View.VISIBLE);
                                    } else {
                                        acsIcon.setVisibility(View.GONE);
                                    }

                                    if (station.hasAb()) {
                                        abIcon.setVisibility(View.VISIBLE);
                                    } else {
                                        abIcon.setVisibility(View.GONE);
                                    }

                                    if (station.hasCarWash()) {
                                        cwIcon.setVisibility(View.VISIBLE);
                                    } else {
                                        cwIcon.setVisibility(View.GONE);
                                    }

                                    if (station.hasDhl()) {
                                        dhlIcon.setVisibility(View.VISIBLE);
                                    } else {
                                        dhlIcon.setVisibility(View.GONE);
                                    }

                                    if (station.hasSs()) {
                                        ssIcon.setVisibility(View.VISIBLE);
                                    } else {
                                        ssIcon.setVisibility(View.GONE);
                                    }
                                    if (station.hasPl()) {
                                        postIcon.setVisibility(View.VISIBLE);
                                    } else {
                                        postIcon.setVisibility(View.GONE);
                                    }
                                    if (station.hasIlc()) {
                                        ilcIcon.setVisibility(View.VISIBLE);
                                    } else {
                                        ilcIcon.setVisibility(View.GONE);
                                    }
                                    int logoImage = getResources().getIdentifier("com.zenlanor.fuelcy:drawable/l" + station.getLogoIndex(), null, null);
                                    brandLogo.setImageResource(logoImage);

                                    fuelCategory.setText(station.getFuelCategory());
                                    fuelCategory.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                    fuelCategory.setMarqueeRepeatLimit(-1);
                                    fuelCategory.setSingleLine(true);
                                    fuelCategory.setSelected(true);

                                    if (station.is24h()) {
                                        is24h.setVisibility(View.VISIBLE);
                                    } else {
                                        is24h.setVisibility(View.GONE);
                                    }


                                    fuelCompany.setText(station.getBrandName());
                                    // The price date is cut into two display lines by fixed
                                    // offsets. The first line keeps all but the last 9 characters,
                                    // and the second keeps characters 10 up to 3 before the end.
                                    // For a 19-character value that is characters 0–9 and then
                                    // 10–15. A value shorter than 13 characters throws, and the
                                    // error ends in the catch below.
                                    addDetailRow(R.drawable.ic_action_paste, R.color.sheet_card, station.getPriceUpdate().substring(0, station.getPriceUpdate().length() - 9) + "\n" + station.getPriceUpdate().substring(10, station.getPriceUpdate().length() - 3), getText(R.string.priceUpdate_key).toString(), 0);
                                    fuelLastUpdate.setText(station.getPriceUpdate().substring(0, station.getPriceUpdate().length() - 9) + "\n" + station.getPriceUpdate().substring(10, station.getPriceUpdate().length() - 3));
                                    lastDate = station.getPriceUpdate();
                                    fuelPrice.setTextColor(station.getPriceColor());
                                    fuelPrice.setText(station.getPrice() + " €");
                                    // Both prices are rounded up (CEILING) to two decimals before
                                    // they are compared, so 1.231 becomes 1.24. Station prices
                                    // that differ only in the third decimal can therefore compare
                                    // as equal to the average.
                                    DecimalFormat df = new DecimalFormat("#.##");
                                    df.setRoundingMode(RoundingMode.CEILING);
                                    String avrg = df.format(avgPrice);
                                    int col = 0;
                                    String approximate = df.format(Double.parseDouble(station.getPrice()));
                                    if (Double.parseDouble(approximate) > Double.parseDouble(avrg)) {
                                        // The difference is printed with two decimals.
                                        // substring(2) drops the leading "0." and the regex strips
                                        // leading zeros, which turns it into cents. For example,
                                        // 0.05 becomes "0.05", then "05", then "5". The regex's
                                        // lookahead keeps a lone "0". This relies on the
                                        // difference being below 1; larger differences lose their
                                        // integer digits.
                                        fuelFromAvg.setText("+" + String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(approximate) - Double.parseDouble(avrg)).substring(2).replaceFirst("^0+(?!$)", "") + getString(R.string.cent) );
                                        fuelFromAvg.setTextColor(Color.argb(128, 224, 00, 00));
                                        fuelFromAvgText.setText(R.string.from_mo);
                                        col = Color.argb(128, 224, 00, 00);
                                    } else if (Double.parseDouble(approximate) < Double.parseDouble(avrg)) {
                                        fuelFromAvg.setText("-" + String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(avrg) - Double.parseDouble(approximate)).substring(2).replaceFirst("^0+(?!$)", "") + getString(R.string.cent) );
                                        fuelFromAvg.setTextColor(Color.argb(128, 20, 142, 0));
                                        fuelFromAvgText.setText(R.string.from_mo);
                                        col = Color.argb(128, 20, 142, 0);
                                    } else {
                                        fuelFromAvg.setText("0" + getString(R.string.cent));
                                        fuelFromAvg.setTextColor(Color.argb(128, 0, 0, 207));
                                        fuelFromAvgText.setText(getString(R.string.from_mo));
                                        col = Color.argb(128, 0, 0, 207);
                                    }
                                    fuelFromAvgText.setTextColor(col);
                                    fuelType = station.getPrice();
                                    fuelOwner.setText(station.getOwner());
                                    fuelOwner.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                    fuelOwner.setMarqueeRepeatLimit(-1);
                                    fuelOwner.setSingleLine(true);
                                    fuelOwner.setSelected(true);
                                    fuelAddress.setText(station.getAddress());
                                    fuelAddress.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                    fuelAddress.setMarqueeRepeatLimit(-1);
                                    fuelAddress.setSingleLine(true);
                                    fuelAddress.setSelected(true);
                                    switch (station.getAccuracy()) {
                                        case "ROOFTOP":
                                            accuracyData.setText(getText(R.string.accuracy_fine));
                                            addDetailRow(R.drawable.ic_map_marker_radius, R.color.sheet_card, getText(R.string.accuracy_fine).toString(), getText(R.string.accuracy_key).toString(), 2);
                                            break;
                                        case "RANGE_INTERPOLATED":
                                            accuracyData.setText(getText(R.string.accuracy_good));
                                            addDetailRow(R.drawable.ic_map_marker_radius, R.color.sheet_card, getText(R.string.accuracy_good).toString(), getText(R.string.accuracy_key).toString(), 2);
                                            break;
                                        default:
                                            accuracyData.setText(getText(R.string.accuracy_medium));
                                            addDetailRow(R.drawable.ic_map_marker_radius, R.color.sheet_card, getText(R.string.accuracy_medium).toString(), getText(R.string.accuracy_key).toString(), 2);
                                            break;
                                    }
                                    DecimalFormat df2 = new DecimalFormat("0.#");
                                    // Range is unavailable for fuel types "4" and "5", or without
                                    // a positive consumption and budget.
                                    if (!(consumption > 0) || !(budgetAmount > 0) || (fuelType2.equals("4") || fuelType2.equals("5"))) {
                                        addDetailRow(R.drawable.ic_range, R.color.sheet_card_disabled, getText(R.string.not_available).toString(), getText(R.string.range).toString() + " " + df2.format(budgetAmount) + "€", 7);
                                    } else {
                                        // Range is the litres the budget buys, divided by
                                        // consumption per 100 km. For example, 50 / 1.25 = 40 l,
                                        // and 40 / 6 × 100 ≈ 666.7 km. consumption and
                                        // budgetAmount must be positive for this branch to run.
                                        double litrage = (budgetAmount / Double.parseDouble(station.getPrice()) / consumption) * 100;
                                        addDetailRow(R.drawable.ic_range, R.color.sheet_card, df2.format(litrage) + " Km", getText(R.string.range).toString() + " " + df2.format(budgetAmount) + "€", 7);
                                    }
                                    if (distance > 0) {
                                        // distance holds a litre amount here, not a length. This
                                        // is the cost of that many litres at this station, for
                                        // example 30 × 1.5 = 45.00 €.
                                        double litrage2 = (distance * Double.parseDouble(station.getPrice()));
                                        addDetailRow(R.drawable.ic_liters, R.color.sheet_card, String.format("%.2f", litrage2) + " €", getText(R.string.litres).toString() + " " + df2.format(distance) + "lt", 6);
                                    } else {
                                        addDetailRow(R.drawable.ic_liters, R.color.sheet_card_disabled, getText(R.string.not_available).toString(), getText(R.string.litres).toString() + " " + df2.format(distance) + "lt", 6);
                                    }
                                    // Distance rows need a reference point: either the live
                                    // location or both saved default coordinates. With neither,
                                    // all three rows show "not available".
                                    if (currentLocation == null && (prefs.getString("defaultLat", "").equals("") || prefs.getString("defaultLon", "").equals(""))) {
                                        addDetailRow(R.drawable.ic_car, R.color.sheet_card_disabled, getText(R.string.not_available).toString(), getText(R.string.estimate).toString(), 3);
                                        addDetailRow(R.drawable.ic_cash_multiple, R.color.sheet_card_disabled, getText(R.string.not_available).toString(), getText(R.string.surcharge).toString(), 4);
                                        addDetailRow(R.drawable.ic_arrow_right, R.color.sheet_card_disabled, getText(R.string.not_available).toString(), getText(R.string.totalprice).toString() + " " + df2.format(budgetAmount) + "€", 5);
                                    } else {
                                        // This stores the saved default into currentLocation, so
                                        // later station clicks reuse it as if it were a live fix.
                                        if (currentLocation == null && !prefs.getString("defaultLat", "").equals("") && !prefs.getString("defaultLon", "").equals("")) {
                                            currentLocation = new LatLng(Double.parseDouble(prefs.getString("defaultLat", "")), Double.parseDouble(prefs.getString("defaultLon", "")));
                                        }
                                        // GeoUtils.distance gives metres. Dividing by 1000 and
                                        // multiplying by 1.2 turns straight-line distance into a
                                        // rough road estimate, for example 10000 m becomes 12 Km.
                                        addDetailRow(R.drawable.ic_car, R.color.sheet_card, df2.format(GeoUtils.distance(currentLocation, thismarker.getPosition()) / 1000 * 1.2) + " Km", getText(R.string.estimate).toString(), 3);
                                        kmFromStation.setText(df2.format(GeoUtils.distance(currentLocation, thismarker.getPosition()) / 1000 * 1.2) + " Km");
                                        kmFromStationTitle.setText(getText(R.string.estimate));
                                        // Surcharge and total are disabled without a positive
                                        // consumption and budget, for fuel types "4" and "5", or
                                        // when the reference point is 50 km or more from
                                        // latitude/longitude.
                                        if (!(consumption > 0) || !(budgetAmount > 0) || (fuelType2.equals("4") || fuelType2.equals("5")) || (GeoUtils.distance(currentLocation, new LatLng(latitude, longitude)) / 1000) >= 50) {
                                            addDetailRow(R.drawable.ic_cash_multiple, R.color.sheet_card_disabled, getText(R.string.not_available).toString(), getText(R.string.surcharge).toString(), 4);
                                            addDetailRow(R.drawable.ic_arrow_right, R.color.sheet_card_disabled, getText(R.string.not_available).toString(), getText(R.string.totalprice).toString() + " " + df2.format(budgetAmount) + "€", 5);
                                        } else {
                                            double predictedSurchargeValue = calculateCost(GeoUtils.distance(currentLocation, thismarker.getPosition()) / 1000, Double.parseDouble(station.getPrice()));
                                            // This converts the trip surcharge into the litres it
                                            // would have bought at this station's price. For
                                            // example, a budget of 50 at 1.25 buys 40 l. A
                                            // surcharge of 2.5 then equals 40 × 2.5 / 50 = 2 l.
                                            double litrage1 = (budgetAmount / Double.parseDouble(station.getPrice())) * predictedSurchargeValue / budgetAmount;
                                            // The effective price per litre spreads the whole
                                            // budget over the litres left after the surcharge.
                                            // Continuing the example, 50 / (40 − 2) = 1.316 per
                                            // litre. If the surcharge used up all the litres the
                                            // divisor would be 0, giving Infinity.
                                            double totalCostl2 = budgetAmount / ((budgetAmount / Double.parseDouble(station.getPrice())) - litrage1);
                                            addDetailRow(R.drawable.ic_cash_multiple, R.color.sheet_card, String.format("%.2f", predictedSurchargeValue) + " €", getText(R.string.surcharge).toString(), 4);
                                            addDetailRow(R.drawable.ic_arrow_right, R.color.sheet_card, String.format("%.3f", totalCostl2) + " €", getText(R.string.totalprice).toString() + " " + df2.format(budgetAmount) + "€", 5);
                                        }
                                    }

                                    /** IF PHONE AVAILABLE*/
                                    if (!station.getPhone1().equals("0")) {
                                        if (station.getPhone2().equals("0")) {
                                            addDetailRow(R.drawable.ic_action_call, R.color.sheet_card, station.getPhone1(), getText(R.string.telephone).toString(), 1);
                                        } else {
                                            addDetailRow(R.drawable.ic_action_call, R.color.sheet_card, station.getPhone1() + "\n" + station.getPhone2(), getText(R.string.telephone).toString(), 1);
                                        }
                                    } else {
                                        addDetailRow(R.drawable.ic_action_call, R.color.sheet_card_disabled, getText(R.string.not_available).toString(), getText(R.string.telephone).toString(), 1);
                                    }

                                    stationId = station.getId();
                                    prefectureName = station.getCountyName();
                                    stationAddress = station.getCityName();
                                    stationAddress2 = station.getStreetName();
                                    // The photo loads only with a network, a photo id, and either
                                    // Wi-Fi or the cellular street view setting. It bypasses
                                    // Picasso's memory and network caches.
                                    if (isNetworkAvailable()) {
                                        if (!station.getPhotoId().equals("")) {
                                            if (isWifiConnected() || streetViewCellular) {
                                                contentLayout.setVisibility(View.VISIBLE);
                                                shareButton.setVisibility(View.VISIBLE);
                                                statusText.setVisibility(View.GONE);
                                                primaryButton.setVisibility(View.GONE);
                                                noStreetViewText.setVisibility(View.GONE);
                                                Picasso.with(getApplicationContext()).load(MainActivity.decodeString("=8Sa2N2") + station.getPhotoId() + ".jpg").memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(backgroundImage);
                                            } else {
                                                contentLayout.setVisibility(View.GONE);
                                                shareButton.setVisibility(View.GONE);
                                                // The cellular placeholder stays hidden once the
                                                // user has closed it.
                                                if (!prefs.getBoolean("streetview_placeholder_closed", false)) {
                                                    statusText.setVisibility(View.VISIBLE);
                                                    noStreetViewText.setVisibility(View.GONE);
                                                    statusText.setText(R.string.streetview_mode_placeholder);
                                                    primaryButton.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        } else {
                                            contentLayout.setVisibility(View.GONE);
                                            statusText.setVisibility(View.VISIBLE);
                                            noStreetViewText.setVisibility(View.VISIBLE);
                                            noStreetViewText.setText(R.string.no_streetview);
                                            primaryButton.setVisibility(View.GONE);
                                            shareButton.setVisibility(View.GONE);
                                        }
                                    } else {
                                        contentLayout.setVisibility(View.GONE);
                                        statusText.setVisibility(View.GONE);
                                        noStreetViewText.setVisibility(View.GONE);
                                        primaryButton.setVisibility(View.GONE);
                                        shareButton.setVisibility(View.GONE);
                                    }

                                    directionsButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // While navigation content is open, the button toggles
                                            // the expander instead of loading the content again.
                                            if (!isNavigating) {
                                                loadExpanderContent(station.getMapUrl());
                                            } else {
                                                chartsExpander.t();
                                            }
                                        }
                                    });
                                    callButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The charts are downloaded only when they are not
                                            // already open. Otherwise the button toggles the
                                            // expander.
                                            if (!chartsOpen) {
                                                downloadCharts(station.getMapUrl(), station.getChartKey());
                                            } else {
                                                chartsExpandable.t();
                                            }
                                        }
                                    });
                                    favoriteButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            loadRatingDetail(station.getMapUrl(), station.getOwner(), station.getLogoIndex());

                                        }
                                    });
                                    directionsButton2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + station.getLatitude() + "," + station.getLongitude());
                                            Intent mapIntent = new Intent(Intent.ACTION_VIEW);
                                            mapIntent.setData(gmmIntentUri);
                                            if (mapIntent.resolveActivity(getPackageManager()) != null) {
                                                startActivity(mapIntent);
                                            }
                                        }
                                    });
                                    if (station.isFavorite() == false ) {
                                        favoriteButton2.setImageResource(R.drawable.ic_heart);
                                    } else {
                                        favoriteButton2.setImageResource(R.drawable.ic_heart_red);
                                    }
                                    favoriteButton2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                                            Boolean previousValue;

                                            // Favorites are stored as "id;id;..."; match whole ids only
                                            if ((";" + favorites).contains(";" + station.getId() + ";")) {
                                                // To remove a favourite, add the leading ";",
                                                // replace ";id;" with ";", then drop the added ";".
                                                // For example, "12;34;" becomes ";12;34;", then
                                                // ";34;", then "34;".
                                                favorites = (";" + favorites).replace(";" + station.getId() + ";", ";").substring(1);
                                                editor.putString("favorites", favorites);
                                                editor.apply();
                                                Toasty.d(getApplicationContext(), getText(R.string.action_remove_favorite_done), LENGTH_LONG, true).show();
                                                // autoZoom is turned off around the reload so the
                                                // camera does not jump to the station bounds when a
                                                // favourite toggles. It is restored after
                                                // stationOverlay.refresh().
                                                previousValue = autoZoom;
                                                autoZoom = false;
                                                // Reloading redraws every marker so the favourite
                                                // icon changes. It also reassigns the marker click
                                                // listener.
                                                loadStations();
                                                favoriteButton2.setImageResource(R.drawable.ic_heart);
                                            } else {
                                                // Adding a favourite is refused once the list splits
                                                // into 20 or more entries. Removal is never limited.
                                                if (favorites.split(";").length >= 20) {
                                                    Toasty.e(getApplicationContext(), getText(R.string.favorites_many), LENGTH_LONG, true).show();
                                                    return;
                                                }
                                                favorites = favorites + station.getId() + ";";
                                                editor.putString("favorites", favorites);
                                                editor.apply();
                                                Toasty.d(getApplicationContext(), getText(R.string.action_add_favorite_done), LENGTH_LONG, true).show();
                                                previousValue = autoZoom;
                                                autoZoom = false;
                                                loadStations();
                                                favoriteButton2.setImageResource(R.drawable.ic_heart_red);
                                            }
                                            stationOverlay.refresh();
                                            autoZoom = previousValue;


                                        }
                                    });
                                    myLocationButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Create instance of alert dialog builder
                                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                            builder.setTitle(R.string.title_activity_corrections).setIcon(R.drawable.ic_action_error)
                                                    // Set the dialog message
                                                    .setMessage(R.string.report_wrong_position_summary)
                                                    // Set cancelable functionality off
                                                    .setCancelable(false)
                                                    // Add the "cancel" button
                                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.cancel();
                                                        }
                                                    })
                                                    // Add "yes" button
                                                    .setPositiveButton(R.string.correct, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.dismiss();
                                                            Intent visitIntent = new Intent();
                                                            visitIntent.setClass(MainActivity.this, Corrections.class);
                                                            visitIntent.putExtra("rectNElat", allowedBounds.northeast.latitude);
                                                            visitIntent.putExtra("rectNElng", allowedBounds.northeast.longitude);
                                                            visitIntent.putExtra("rectSWlat", allowedBounds.southwest.latitude);
                                                            visitIntent.putExtra("rectSWlng", allowedBounds.southwest.longitude);
                                                            visitIntent.putExtra("correctMode", 1);
                                                            visitIntent.putExtra("stationid", station.getId());
                                                            startActivity(visitIntent);
                                                        }
                                                    });
                                            AlertDialog OffBrstAlrt = builder.create();
                                            OffBrstAlrt.show();
                                        }
                                    });
                                    filterButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Create instance of alert dialog builder
                                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                            builder.setTitle(R.string.wrong_price_title).setIcon(R.drawable.ic_wrong_price)
                                                    // Set the dialog message
                                                    .setMessage(R.string.wrong_price_summary)
                                                    // Set cancelable functionality off
                                                    .setCancelable(false)
                                                    // Add the "cancel" button
                                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.cancel();
                                                        }
                                                    })
                                                    // Add "yes" button
                                                    .setPositiveButton(R.string.go, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.dismiss();
                                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://mobile.eservices.cyprus.gov.cy/mcit_ccpr/PBL_MCIT_PetroleumPrices"));
                                                            startActivity(intent);

                                                        }
                                                    });
                                            AlertDialog OffBrstAlrt = builder.create();
                                            OffBrstAlrt.show();
                                        }
                                    });

                                    listButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Uri uri = Uri.parse("google.streetview:cbll=" + Double.parseDouble(station.getLatitude()) + ","
                                                    + Double.parseDouble(station.getLongitude()));
                                            // Create a new intent to view the location in street view
                                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                            // Make the Intent explicit by setting the Google Maps package
                                            i.setPackage("com.google.android.apps.maps");
                                            startActivity(i);
                                        }
                                    });

                                    backgroundImage.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Create instance of alert dialog builder
                                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                            builder.setTitle(R.string.info).setIcon(R.drawable.ic_action_about)
                                                    // Set the dialog message
                                                    .setMessage(R.string.streetview_go)
                                                    // Set cancelable functionality off
                                                    .setCancelable(false)
                                                    // Add "yes" button
                                                    .setPositiveButton(R.string.go, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            Uri uri = Uri.parse("google.streetview:cbll=" + Double.parseDouble(station.getLatitude()) + ","
                                                                    + Double.parseDouble(station.getLongitude()));
                                                            // Create a new intent to view the location in street view
                                                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                                            // Make the Intent explicit by setting the Google Maps package
                                                            i.setPackage("com.google.android.apps.maps");
                                                            startActivity(i);
                                                        }
                                                    })
                                                    // Add the "cancel" button
                                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.cancel();
                                                        }
                                                    });

                                            AlertDialog OffBrstAlrt = builder.create();
                                            OffBrstAlrt.show();

                                        }
                                    });
                                    stationOverlay.show();

                                } catch (Exception e) {
                                    // Any error while filling the detail view is shown as a toast,
                                    // and the overlay is not shown.
                                    Toasty.e(getApplicationContext(), "Error Number: " + e.getStackTrace()[0].getLineNumber() + e.toString(), LENGTH_LONG, true).show();
                                }
                            } else {
                                Toasty.c(getApplicationContext(), getText(R.string.default_location_marker), LENGTH_LONG, true).show();

                                CameraPosition cameraPosition = new CameraPosition.Builder().target(thismarker.getPosition()).e(13.0F).build();
                                map.b(CameraUpdateFactory.newCameraPosition(cameraPosition));
                            }

                            return true;
                        }
                    });

                    eventType = parser.next();
                }
                // With more than one station element, the box of the drawn stations is used as is.
                if (iterations > 1) {
                    allowedBounds = new LatLngBounds(
                            new LatLng(minLatitude, minLongtitude),       // South west corner
                            new LatLng(maxLatitude, maxLongtitude));      // North east corner
                } else if (iterations - outSiders == 1) {
                    double offset = 0.01;
                    allowedBounds = new LatLngBounds(
                            new LatLng(minLatitude-offset, minLongtitude-offset),       // South west corner
                            new LatLng(maxLatitude+offset, maxLongtitude+offset));      // North east corner
                }
                mapCenter = allowedBounds.getCenter();
                // SET BOUNDS
                if (autoZoom || loadCount == 0) {
                    // The padding is 110 px between the station bounds and the map edges.
                    map.b(CameraUpdateFactory.newLatLngBounds(allowedBounds, 110));
                }
            } else {

                additionalButton.setVisibility(View.INVISIBLE);
                item12.setEnabled(false);
                listButtonImage.setVisibility(View.GONE);
                maxPriceNumber.setText("");
                minPriceNumber.setText("");
                addressView.setText("");
                maxPriceLabel.setVisibility(View.GONE);
                hintText.setVisibility(View.GONE);
                avgPriceLabel.setVisibility(View.GONE);
                infoText.setText("0");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.info).setIcon(R.drawable.ic_action_about)
                            // Set the dialog message
                            .setMessage(R.string.no_stations)
                            // Set cancelable functionality off
                            .setCancelable(false)
                            // Add the "cancel" button
                            .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog OffBrstAlrt = builder.create();
                    OffBrstAlrt.show();
                // No stations means there is nothing to report as outside, so the extra-stations
                // button stays hidden.
                outSiders = 0;
            }
            // Stations that could not be placed are offered through the extra button, with
            // singular or plural wording.
            if (outSiders > 0) {
                additionalButton.setVisibility(View.VISIBLE);
                if (outSiders == 1) {
                    additionalButton.setText(outSiders + " " + getText(R.string.additional_one));
                } else {
                    additionalButton.setText(outSiders + " " + getText(R.string.additional_many));
                }
            } else {

                additionalButton.setVisibility(View.INVISIBLE);
            }
            // loadCount counts completed loads so that only the first one forces the camera fit.
            loadCount++;
            // The promo or message is skipped on the very first download, and that download only
            // sets the flag.
            if (!prefs.getString("firstDownload" , "").equals("")) {

                showPromoOrMessage();
            } else {
                editor.putString("firstDownload", "1");
                editor.apply();

            }

            // The progress bar is hidden only when loading completes. If an exception occurs it
            // stays visible.
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            Toasty.e(getApplicationContext(), "Error Number: " + e.getStackTrace()[0].getLineNumber() + e.toString(), LENGTH_LONG, true).show();
        }
    }

}
