package com.zenlanor.fuelcy;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import coordinates.GeoPoint;
import geometry.GeoMath;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import maps.CameraUpdates;
import maps.MapController;
import maps.MapReadyListener;
import mapstyle.MapStyles;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import sunrise.SunTimes;
import toast.Toaster;

public class MainActivity extends AppCompatActivity implements MapReadyListener {
    // Map-related
    MapController map;
    private Boolean ignoreGps;
    private boolean followMode;
    private Location lastLocation;
    private Double longitude, latitude;
    private LatLngBounds visibleBounds;
    LatLngBounds allowedBounds;
    private Boolean nightMode, trafficEnabled;
    private String mapType;
    private Boolean updateEnabled;

    // UI components
    private DrawerLayout drawerLayout;
    private int expandedPricelistHeight;
    ExpandableRelativeLayout chartsExpander;
    private boolean isListOpen;
    private FlexboxLayout priceButtons;
    private FlexboxLayout secondaryButtons;
    ProgressBar progressBar;
    private AlertDialog alertDialog;
    private TextView hintText;
    private TextView statusText;

    // Fuel-related
    private String brandFilter = null, apkSignature, chartsGuid;
    private Double consumption;

    // Map/Location
    LatLng currentLocation;

    @Override
    public void onMapReady(MapController googleMap) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        map = googleMap;
        map.setPadding(0, 400, 0, 0);
        lastLocation = getBestLocation();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }
        map.getUiSettings().setZoomControlsEnabled(false);
        // mapType is a preference string. "2" maps to type 4 and "3" to type 3; any other value
        // leaves the map's current type. A null mapType throws NullPointerException.
        switch (mapType) {
            case "1":
                map.setMapType(1);
                break;
            case "2":
                map.setMapType(4);
                break;
            case "3":
                map.setMapType(3);
                break;
        }
        if (trafficEnabled) {
            map.setTrafficEnabled(true);
        } else {
            map.setTrafficEnabled(false);
        }

        // Δημιούργια ενός Date Object, το οποίο περιλαμβάνει την ημερομηνία και ώρα από τις ρυθμίσεις του συστήματος:
        Date now = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()).getTime();
        // Ανάγνωση της ζώνης ώρας:
        SimpleDateFormat smf = new SimpleDateFormat("Z");
        // "Z" formats the offset from the default time zone as something like "+0200", which is
        // then appended to "GMT" below.
        String tz = smf.format(now);

        if (nightMode) {
            // Sun times are always computed for one fixed point, not for the user's location.
            SunTimes st = new SunTimes(new GeoPoint("35.159680", "33.353533"), "GMT" + tz);
            Calendar sunrise = st.sunrise(Calendar.getInstance());
            Calendar sunset = st.sunset(Calendar.getInstance());
            // If it's after sunset or before sunrise, use nightmode:
            if (Calendar.getInstance().getTimeInMillis() <= sunset.getTimeInMillis()
                    && Calendar.getInstance().getTimeInMillis() >= sunrise.getTimeInMillis()) {
            } else {

                map.setMapStyle(MapStyles.readRawResource(getApplicationContext(), R.raw.map_night));
            }
        } else {
            map.setMapStyle(MapStyles.readRawResource(getApplicationContext(), R.raw.map_default));
        }

        // Set map center:
        try {
            if (ignoreGps) {
                if (lastLocation != null) {
                    currentLocation = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                }

                // A saved default position takes precedence over the last known fix when GPS is
                // ignored. Both values must be non-empty, and a non-numeric value makes
                // parseDouble throw, which is caught below.
                if (!prefs.getString("defaultLat", "").equals("") && !prefs.getString("defaultLon", "").equals("")) {
                    LatLng defaultLocation = new LatLng(Double.parseDouble(prefs.getString("defaultLat", "")),
                            Double.parseDouble(prefs.getString("defaultLon", "")));
                    map.moveCamera(CameraUpdates.newLatLngZoom(defaultLocation, 12F));
                    if (updateEnabled) {
                        updateLocation(defaultLocation.latitude, defaultLocation.longitude);
                    }
                } else if (lastLocation != null) {
                    currentLocation = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    map.moveCamera(CameraUpdates.newLatLngZoom(currentLocation, 12F));
                    if (updateEnabled) {
                        updateLocation(currentLocation.latitude, currentLocation.longitude);
                    }
                }
            } else {
                if (lastLocation != null) {
                    currentLocation = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    map.moveCamera(CameraUpdates.newLatLngZoom(currentLocation, 12F));
                    if (updateEnabled) {
                        updateLocation(currentLocation.latitude, currentLocation.longitude);
                    }
                }
            }
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
        followMode = true;

        // The default is true, so settings are applied when the key was never stored.
        if (prefs.getBoolean("viewedIntro", true)) {
            applyMapSettings();
        }

    }

    public void handleMenuItem(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.action_refresh:
                updateLocation(map.getCameraPosition().target.latitude, map.getCameraPosition().target.longitude);
                break;
            case R.id.action_tolist:
                progressBar.setVisibility(View.VISIBLE);
                intent = new Intent();
                intent.setClass(this, stationList.class);
                // visibleBounds and allowedBounds must already be set before this menu action
                // runs, or this throws NullPointerException.
                intent.putExtra("viewportNElat", visibleBounds.northeast.latitude);
                intent.putExtra("viewportNElon", visibleBounds.northeast.longitude);
                intent.putExtra("viewportSWlat", visibleBounds.southwest.latitude);
                intent.putExtra("viewportSWlon", visibleBounds.southwest.longitude);
                intent.putExtra("stationsviewportNElat", allowedBounds.northeast.latitude);
                intent.putExtra("stationsviewportNElon", allowedBounds.northeast.longitude);
                intent.putExtra("stationsviewportSWlat", allowedBounds.southwest.latitude);
                intent.putExtra("stationsviewportSWlon", allowedBounds.southwest.longitude);
                if (currentLocation != null) {
                    // The distance is converted from metres to kilometres. It needs latitude and
                    // longitude to be non-null; otherwise the unboxing throws.
                    intent.putExtra("distance", GeoMath.distanceBetween(currentLocation, new LatLng(latitude, longitude)) / 1000.0);
                    intent.putExtra("currentlat", currentLocation.latitude);
                    intent.putExtra("currentlon", currentLocation.longitude);
                }
                startActivity(intent);
                break;
            case R.id.action_ratings:
                intent = new Intent();
                intent.setClass(this, RatingList.class);
                intent.putExtra("viewportNElat", visibleBounds.northeast.latitude);
                intent.putExtra("viewportNElon", visibleBounds.northeast.longitude);
                intent.putExtra("viewportSWlat", visibleBounds.southwest.latitude);
                intent.putExtra("viewportSWlon", visibleBounds.southwest.longitude);
                intent.putExtra("stationsviewportNElat", allowedBounds.northeast.latitude);
                intent.putExtra("stationsviewportNElon", allowedBounds.northeast.longitude);
                intent.putExtra("stationsviewportSWlat", allowedBounds.southwest.latitude);
                intent.putExtra("stationsviewportSWlon", allowedBounds.southwest.longitude);
                startActivity(intent);
                break;
            case R.id.action_mapkey:
                intent = new Intent();
                intent.setClass(this, IntroActivity.class);
                startActivity(intent);
                break;

            case R.id.action_about:
                intent = new Intent();
                intent.setClass(this, AboutActivity.class);
                startActivity(intent);
                break;

            case R.id.action_settings:
                if (checkPlayServices()) {
                    intent = new Intent();
                    intent.setClass(this, SetPreferenceActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.action_disclaimer:
                if (Resources.getSystem().getConfiguration().locale.getLanguage().equals("el")) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://fuelcy.cy/fuelcy-disclaimer/"));
                    startActivity(intent);
                } else {
                    // Show disclaimer:
                    showDisclaimer();
                }
                break;

            case R.id.action_faq:
                if (Resources.getSystem().getConfiguration().locale.getLanguage().equals("el")) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://fuelcy.cy/faq/"));
                    startActivity(intent);
                } else {
                    intent = new Intent();
                    intent.setClass(this, FaqActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.action_privacy:
                // This check is the reverse of the ones above: non-Greek locales open the English
                // page.
                if (!Resources.getSystem().getConfiguration().locale.getLanguage().equals("el")) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://fuelcy.cy/privacy-policy-en/"));
                    startActivity(intent);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://fuelcy.cy/privacy-policy-cy/"));
                    startActivity(intent);
                }
                break;
        }
        // The drawer closes after every item, including ids that no case handles.
        drawerLayout.closeDrawers();
    }

    public Double calculateCost(double price, double costPar) {
        // The cost is price times litres per kilometre (consumption is per 100 km) times the
        // distance, doubled. Example: 1.50 €/L, 6 L/100 km, 10 km gives 2*1.5*0.06*10 = 1.80. A
        // null consumption throws NullPointerException on unboxing.
        double result = 2 * price * (consumption / 100) * costPar;
        return result;
    }

    public void loadPriceList() {
        progressBar.setVisibility(View.VISIBLE);
        String myget = getPreference("individual");
        priceButtons.removeAllViews();
        chartsExpander.removeAllViews();

        int maxStringCount = 0;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlpp = factory.newPullParser();
            boolean stationCounter = false;
            xmlpp.setInput(new StringReader(myget));
            xmlpp.setInput(new StringReader(myget));
            int eventType = xmlpp.getEventType();
            // Καταμέτρηση ταγ "pr"
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // Ανάγνωση: Τύπος Καυσίμου:
                    if (xmlpp.getName().equalsIgnoreCase("fuel")) {
                        stationCounter = true;
                    } else if (xmlpp.getName().equalsIgnoreCase("pr") && stationCounter) {
                        // A "pr" tag is counted only after some "fuel" tag has been seen. Here the
                        // flag is never reset, so every later "pr" counts, including ones outside
                        // a "fuel" element.
                        maxStringCount = maxStringCount + 1;
                    }
                }
                eventType = xmlpp.next();
            }

            // Ανάγνωση
            String theitem = "";
            String theitem_date = "";
            String theitem_pr = "";
            String theitem_fuel_type = "";
            String theitem_isPremium = "";
            boolean fueltypeflag = false;
            int myIteration = 0;
            // The array is sized from the first pass. Each closing "fuel" tag writes one slot, so
            // if the document has more "fuel" elements than counted "pr" tags the write goes out
            // of bounds. If it has fewer, slots stay null and the split loop below throws.
            String[] myFuelstore = new String[maxStringCount];

            // The input is reset so the parser restarts from the beginning for the second pass.
            xmlpp.setInput(new StringReader(myget));
            eventType = xmlpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // Ανάγνωση: Τύπος Καυσίμου:
                    if (xmlpp.getName().equalsIgnoreCase("fuel")) {
                        theitem_fuel_type = xmlpp.getAttributeValue(null, "type");
                        theitem_isPremium = xmlpp.getAttributeValue(null, "isPr");
                        fueltypeflag = true;
                    } else if (xmlpp.getName().equalsIgnoreCase("pr")) {
                        if (fueltypeflag) {
                            theitem_pr = xmlpp.nextText();
                        }
                    }
                    // Ανάγνωση: Ημερομηνία:
                    else if (xmlpp.getName().equalsIgnoreCase("du")) {
                        if (fueltypeflag) {
                            theitem_date = xmlpp.nextText();
                            // Εισαγωγή κενού διαστήματος ανάμεσα στην ημερομηνία και ώρα:
                            theitem_date = theitem_date.substring(0, theitem_date.length() - 9) + " " + theitem_date.substring(10, theitem_date.length() - 3);
                            // The formatted date is kept in a field, so a "fuel" element without
                            // its own "du" reuses the previous element's date in the stored
                            // record.
                            brandFilter = theitem_date;
                        }
                    }
                    // Ανάγνωση: Ετικέτα Καυσίμου:
                    else if (xmlpp.getName().equalsIgnoreCase("fn")) {
                        if (fueltypeflag) {
                            if (!Resources.getSystem().getConfiguration().locale.getLanguage().equals("el")) {
                                theitem = transliterateGreek(xmlpp.nextText());
                            } else {
                                theitem = xmlpp.nextText();
                            }
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    // ΤελΤύπος Καυσίμου:
                    if (xmlpp.getName().equalsIgnoreCase("fuel")) {
                        // Each fuel record is stored as "price;date;name;type;premium". The
                        // consumer splits on ';' by position, so a ';' inside any value shifts the
                        // fields. Trailing empty fields are also dropped by split, so index 3 must
                        // be non-empty.
                        myFuelstore[myIteration] = theitem_pr + ";" + brandFilter + ";" + theitem + ";" + theitem_fuel_type + ";" + theitem_isPremium;
                        myIteration = myIteration + 1;
                        // The flag is cleared so that "pr", "du" and "fn" tags outside a "fuel"
                        // element are ignored. The values read earlier are not cleared, though,
                        // and carry into the next record if that record does not set them.
                        fueltypeflag = false;
                    }
                }
                eventType = xmlpp.next();
            }

            for (int q = 0; q < maxStringCount; q++) {
                String[] mySplitItem = myFuelstore[q].split(";");
                // The Button
                LayoutInflater inflater = getLayoutInflater();
                View convertView = inflater.inflate(R.layout.pricelist_button, null);
                TextView pricelist_ftype = (TextView) convertView.findViewById(R.id.pricelist_ftype);
                TextView pricelist_date = (TextView) convertView.findViewById(R.id.pricelist_date);
                TextView pricelist_price = (TextView) convertView.findViewById(R.id.pricelist_price);
                ImageView pricelist_premium = (ImageView) convertView.findViewById(R.id.pricelist_premium);
                ImageView pricelist_background = (ImageView) convertView.findViewById(R.id.pricelist_background);
                pricelist_ftype.setText(mySplitItem[2]);

                // Make text ellipsize if does not fit:
                pricelist_ftype.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                pricelist_ftype.setMarqueeRepeatLimit(-1);
                pricelist_ftype.setSingleLine(true);
                pricelist_ftype.setSelected(true);


                pricelist_date.setText(mySplitItem[1]);
                pricelist_price.setText(mySplitItem[0] + " €");
                pricelist_price.setTypeface(Typeface.SERIF, Typeface.BOLD);

                // Set background color based on fuel type:
                int newFuelsColor;
                String num = mySplitItem[3];
                switch (num) {
                    case "1":
                        newFuelsColor = Color.parseColor("#e2ab01");
                        pricelist_background.setBackgroundColor(newFuelsColor);
                        break;
                    case "2":
                        newFuelsColor = Color.parseColor("#db7f01");
                        pricelist_background.setBackgroundColor(newFuelsColor);
                        break;
                    case "3":
                        newFuelsColor = Color.parseColor("#c9b59f");
                        pricelist_background.setBackgroundColor(newFuelsColor);
                        break;
                    case "4":
                        newFuelsColor = Color.parseColor("#a63a01");
                        pricelist_background.setBackgroundColor(newFuelsColor);
                        break;
                    case "5":
                        newFuelsColor = Color.parseColor("#500801");
                        pricelist_background.setBackgroundColor(newFuelsColor);
                        break;
                    case "6":
                        newFuelsColor = Color.parseColor("#51afdf");
                        pricelist_background.setBackgroundColor(newFuelsColor);
                        break;
                    case "8":
                        newFuelsColor = Color.parseColor("#54ae32");
                        pricelist_background.setBackgroundColor(newFuelsColor);
                        break;
                    default:
                        newFuelsColor = Color.parseColor("#6a0b01");
                        pricelist_background.setBackgroundColor(newFuelsColor);
                }
                pricelist_ftype.setBackgroundColor(newFuelsColor);
                priceButtons.addView(convertView);
            }
            // priceButtons is re-added on every load. The earlier removeAllViews on the expander
            // is what keeps it from already having a parent here.
            chartsExpander.addView(priceButtons);
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            // The message uses the top stack frame's line number. An exception with an empty stack
            // trace would throw again here.
            Toaster.makeText(getApplicationContext(), "Error Number: " + e.getStackTrace()[0].getLineNumber() + e.toString(), Toast.LENGTH_LONG, true).show();
        }

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The width is converted from pixels to dp so the row count does not depend on screen
        // density. Example: 1080 px at density 2.625 gives 411 dp.
        int width = Math.round(displayMetrics.widthPixels / displayMetrics.density);
        float scale = getResources().getDisplayMetrics().density;
        float pixels = 120;
        int sensibleRow2DpColumns = 170;
        int pixelsPerRow = width / sensibleRow2DpColumns;
        // Buttons per row is the screen width in dp divided by 170 dp, using integer division. On
        // a 411 dp wide screen that gives 2 per row, so 5 buttons need ceil(5/2) = 3 rows. A
        // screen narrower than 170 dp gives 0 per row, and the division then yields infinity or
        // NaN before the int cast.
        int rows = (int) Math.ceil((double) priceButtons.getFlexItemCount() / pixelsPerRow);
        // Each row of buttons is given 120 dp, converted to pixels with +0.5 for rounding.
        // Example: 3 rows at density 2.0 gives (int)(3*120*2+0.5) = 720 px.
        expandedPricelistHeight = (int) (rows * pixels * scale + 0.5f);
        // The computed height is stored before this call, so it must stay ahead of it.
        chartsExpander.t();
        progressBar.setVisibility(View.GONE);
    }
}
