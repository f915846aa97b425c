package com.zenlanor.fuelcy;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.example.stevenyang.snowfalling.SnowFlakesLayout;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import r3.g_2;
import r3.h_2;

public class MainActivity extends AppCompatActivity
        implements OnMapReadyCallback {
    GoogleMap map;
    LatLng currentLocation;
    private boolean isListOpen;
    private ImageButton listButton;
    ProgressBar progressBar;
    private ImageView listButtonImage;
    private Menu menu;
    private boolean hasRated;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private TextView headerText;
    private FirebaseAnalytics analytics;
    private ImageView backgroundImage;
    private TextView statusText;
    private Button primaryButton;

    private String appVersion;

    private ImageButton directionsButton2;
    private ImageButton favoriteButton2;
    private ImageButton shareButton;
    private ImageButton myLocationButton;
    private ImageButton filterButton;
    private Button additionalButton;
    private Button closeButton;
    private Button directionsButton;
    private Button callButton;
    private ImageButton favoriteButton;
    private ScrollView scrollView;
    private LinearLayout contentLayout;
    ImageView headerImage;
    private TextView noStreetViewText;
    private String stationAddress2;
    private String installerSource;
    private String apkSignature;
    TextView extraStationsHint;
    private ArrayList<String> brandNames;

    RatingBar ratingBarOne;
    RatingBar ratingBarTwo;
    RatingBar ratingBarThree;
    View mapOverlay;
    ExpandableRelativeLayout chartsExpander;
    ExpandableRelativeLayout chartsExpandable;
    private int expandedPricelistHeight;

    private String stationId;
    private String prefectureName;
    private TextView hintText;
    private TextView avgPriceLabel;
    private TextView maxPriceLabel;
    private TextView maxPriceNumber;
    private TextView minPriceNumber;
    private TextView addressView;
    private String fuelType;
    private String fuelType2;
    private FlexboxLayout detailsLayout;
    private FlexboxLayout priceButtons;
    private FlexboxLayout chartInfoLayout;

    private LocationListener locationListener;
    private Double latitude;
    private Double longitude;
    LatLngBounds allowedBounds;
    private LatLngBounds visibleBounds;

    private String stationAddress;

    private String chartsGuid;
    private ArrayList<String> individualNames;
    private Boolean isIndividualLoaded;
    private Boolean chartsOpen;
    private String brandFilter = null;
    private Double minPrice;
    private Double avgPrice;
    private Double maxPrice;
    private TextView infoText;
    private g_2 adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A one-time cleanup: the "fixed" flag makes sure the cached ZoomTables.data file is
        // deleted only on the first launch that finds the flag missing. Later launches skip it.
        SharedPreferences sharedPrefs = getSharedPreferences("google_maps_bug_20200423", MODE_PRIVATE);
        if(!sharedPrefs.contains("fixed")) {
            File zoomTables = new File(getFilesDir(), "ZoomTables.data");
            zoomTables.delete();
            sharedPrefs.edit().putBoolean("fixed", true).apply();
        }

        // First-start check runs off the UI thread. The intro screen is posted back with
        // runOnUiThread because startActivity has to be called from the UI thread.
        final Thread intro = new Thread(new Runnable() {
            public void run() {
                 final SharedPreferences libPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                 final Intent introActivity = new Intent(MainActivity.this, IntroActivity.class);
                 if (libPrefs.getBoolean("firstStart", true)) {
                         runOnUiThread(new Runnable() {
                             public void run() {
                                 startActivity(introActivity);
                             }
                         });
                         // The flag is cleared right after the intro is posted, so the intro is
                         // shown only once. Stored "brands" are dropped at the same time, so the
                         // brand choice starts empty.
                         final SharedPreferences.Editor e = libPrefs.edit();
                         e.putBoolean("firstStart", false);
                         e.remove("brands");
                         e.apply();
                     }


                }
        });
        intro.start();
        try {
            // get the current month
            int month = Calendar.getInstance().get(Calendar.MONTH);
            boolean February = false;
            int
                    lastChristmas = 0,
                    nextNewYear = 0;

            // Only December and January can fall in the season window. Any other month leaves
            // isListOpen false and skips the date parsing.
            if (month == Calendar.DECEMBER) {
                nextNewYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
                // In December of year Y the window runs from 19/12/Y to 07/01/Y+1. In January of
                // year Y it runs from 19/12/Y-1 to 07/01/Y. Either way the window crosses the new
                // year.
                lastChristmas = nextNewYear - 1;
                February = true;
            } else if (month == Calendar.JANUARY) {
                // january the current month
                nextNewYear = Calendar.getInstance().get(Calendar.YEAR);
                lastChristmas = nextNewYear - 1;
                February = true;
            } else {
                isListOpen = false;
            }
            if (February) {
                // some smart date formatting
                String dateInString = "19/12/" + lastChristmas;
                String dateInString2 = "07/01/" + nextNewYear;
                DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                // Today is formatted and parsed back with the same dd/MM/yyyy pattern, which drops
                // the time of day. This lets it be compared by calendar day.
                String date = formatter.format(new Date());
                Date startDate = formatter.parse(dateInString);
                Date endDate = formatter.parse(dateInString2);
                Date mDate = formatter.parse(date);
                // after and before are both strict, so the boundary days are excluded. The effect
                // shows from 20 December through 6 January.
                isListOpen = mDate.after(startDate) && mDate.before(endDate);

            }
        } catch (Exception e) {
            // Any parse failure is only reported as a toast. isListOpen keeps its prior value and
            // startup continues.
            t3.e_2.e(getApplicationContext(), e.toString(), Toast.LENGTH_LONG, true).show();
        }
        // super.onCreate comes after the season check, so isListOpen is already set when the
        // layout below is built.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.leftDrawer);
        menu = navigationView.getMenu();
        setupNavigation(navigationView);

        // The default locale is forced to en-US for the rest of the process. This affects later
        // number and date formatting.
        Locale aLocale = new Locale("en", "US");
        Locale.setDefault(aLocale);

        this.progressBar = findViewById(R.id.progressBar1);
        this.progressBar.setVisibility(View.GONE);
        directionsButton = findViewById(R.id.expandPricelistButton);
        callButton = findViewById(R.id.expandChartsButton);
        favoriteButton = findViewById(R.id.rate_button);
        directionsButton2 = findViewById(R.id.directions_button);
        favoriteButton2 = findViewById(R.id.favorites_button);
        myLocationButton = findViewById(R.id.report_button);
        filterButton = findViewById(R.id.wrong_price_button);
        listButton = findViewById(R.id.streetview_button);
        additionalButton = findViewById(R.id.nolatlong);
        closeButton = findViewById(R.id.premiumnotification);
        scrollView = findViewById(R.id.infoScrollView);
        shareButton = findViewById(R.id.streetview_help);

        statusText = findViewById(R.id.streetview_placeholder);
        noStreetViewText = findViewById(R.id.streetview_placeholder_unavailable);
        primaryButton = findViewById(R.id.streetview_placeholder_close);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                t3.e_2.c(getApplicationContext(), getText(R.string.streetview_notice), Toast.LENGTH_LONG, true).show();
            }
        });
        contentLayout = findViewById(R.id.PanoLayout);
        backgroundImage = findViewById(R.id.streetviewMain);
        this.analytics = FirebaseAnalytics.getInstance(this);

        // The snowfall animation starts only inside the season window computed above.
        if (isListOpen) {
            SnowFlakesLayout snowFlakesLayout = findViewById(R.id.snowflakelayout);
            snowFlakesLayout.b();
            snowFlakesLayout.setWholeAnimateTiming(3000000); // set whole animate timing.
            snowFlakesLayout.setAnimateDuration(10000); // set every icon's animate duration.
            snowFlakesLayout.setGenerateSnowTiming(300); // set generate the icon in period.
            snowFlakesLayout.setImageResourceID(R.drawable.snow_flakes_pic); // set the image resource.
            snowFlakesLayout.c(40, 1);
            snowFlakesLayout.setEnableRandomCurving(true); // set the random curving of the moving snows
            snowFlakesLayout.setEnableAlphaFade(true); // set the alpha fade of the moving snows
            snowFlakesLayout.e(); // and now start the animation
        }
        final ImageView logo = findViewById(R.id.logo);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(navigationView)) {
                    drawerLayout.closeDrawer(navigationView);
                } else {
                    drawerLayout.openDrawer(navigationView);
                }
            }
        });


        logo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
               // Station details are shown only after a station has been selected and its id,
               // prefecture and address are all set.
               if (stationId!=null&&prefectureName!=null&&stationAddress!=null) {
                   t3.e_2.c(getApplicationContext(), "(" + stationId + ") - " + stationAddress2 + ", " + stationAddress + ", ΝΟΜΟΣ " + prefectureName, Toast.LENGTH_LONG, true).show();
               }
                return true;
            }
        });
        ImageButton fuelTypeButton = findViewById(R.id.main_select_ftype);
        fuelTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFuelTypeDialog();
            }

        });
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int TimesRun = prefs.getInt("TimesRun", 0);
        final SharedPreferences.Editor editor = prefs.edit();
        // The launch counter is incremented on every onCreate, including recreation, before
        // showRateDialog reads the prompt state.
        editor.putInt("TimesRun", TimesRun + 1);
        editor.apply();
        hasRated = prefs.getBoolean("hasrated", false);
        showRateDialog();
        chartsGuid = Build.FINGERPRINT;
        try {
            // A null installer, as with sideloaded installs, and any lookup error both map to
            // "unknown".
            String installer = this.getPackageManager().getInstallerPackageName(this.getPackageName());
            if (installer != null) {
                installerSource = installer;
            } else {
                installerSource = "unknown";
            }
        } catch (Exception e) {
            installerSource = "unknown";
        }
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Each signature is hashed with SHA, but the field is overwritten on each pass. Only
            // the last signature's Base64 digest is kept. Base64.DEFAULT also appends a trailing
            // newline.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                apkSignature = Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        } catch (Exception e) {
            apkSignature = "unknown";
        }
        getLayoutInflater();
        LayoutInflater inflater = getLayoutInflater();
        LayoutInflater inflater3 = getLayoutInflater();
        detailsLayout = findViewById(R.id.sheet_info_layout);
        chartsExpander = findViewById(R.id.expandPricelistLayout);
        chartsExpandable = findViewById(R.id.expandChartsLayout);
        LinearLayout chartLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.chart_layout, null);
        View slideView = findViewById(R.id.slideView);
        // Listens to the slide-up panel: the wrong-price button is disabled for fuel type "8",
        // and hiding the panel collapses the sections and scrolls back to the top
        class PanelStateListener implements g_2.c_2.b_2, g_2.c_2.a_2 {

            public void b(int newstate) {
                // Hiding the panel resets both sections and the scroll position. It also clears
                // the loaded and open flags, so the next station starts collapsed.
                if (newstate == View.GONE) {
                    chartsExpander.i();
                    chartsExpandable.i();
                    scrollView.scrollTo(0, 0);
                    isIndividualLoaded = false;
                    chartsOpen = false;
                }
            }

            public void a(float offset) {
                // The offset callback runs while the panel slides, so fuelType2 must already be
                // set before the panel moves.
                if (fuelType2.equals("8")) {
                    filterButton.setEnabled(false);
                } else {
                    filterButton.setEnabled(true);
                }
            }
        }
        // The panel starts hidden and anchored to the bottom. It is revealed only when a station
        // is opened.
        adView = new h_2(slideView)
                .e(g_2.d_2.HIDDEN)
                .d(Gravity.BOTTOM)
                .c(new PanelStateListener()).a();

        chartsExpander.setListener(new y0.b_2() {
            @Override
            public void b() {
                // expanded
                directionsButton.setCompoundDrawablesWithIntrinsicBounds(getApplicationContext().getResources().getDrawable(R.drawable.ic_pricetag), null, getApplicationContext().getResources().getDrawable(R.drawable.collapse), null);
                // The height is restored to the stored expanded value, so the price list keeps its
                // measured size after expanding.
                chartsExpander.getLayoutParams().height = expandedPricelistHeight;
                // The scroll is posted so that it runs after the new height has been laid out.
                // Otherwise fullScroll would use the old content size.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }

            @Override
            public void d() {
                // collapsed
                directionsButton.setCompoundDrawablesWithIntrinsicBounds(getApplicationContext().getResources().getDrawable(R.drawable.ic_pricetag), null, getApplicationContext().getResources().getDrawable(R.drawable.expand), null);
            }
        });
        chartsExpandable.setListener(new y0.b_2() {
            @Override
            public void b() {
                // expanded
                callButton.setCompoundDrawablesWithIntrinsicBounds(getApplicationContext().getResources().getDrawable(R.drawable.ic_chart), null, getApplicationContext().getResources().getDrawable(R.drawable.collapse), null);
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }

            @Override
            public void d() {
                // collapsed
                callButton.setCompoundDrawablesWithIntrinsicBounds(getApplicationContext().getResources().getDrawable(R.drawable.ic_chart), null, getApplicationContext().getResources().getDrawable(R.drawable.expand), null);
            }
        });

        View header = navigationView.inflateHeaderView(R.layout.nav_header);
        View pricelistLayout = inflater.inflate(R.layout.accordion_layout, null);
        // Each call inflates a separate instance of the same accordion layout, so these views do
        // not share children.
        priceButtons = (FlexboxLayout) getLayoutInflater().inflate(R.layout.accordion_layout, null);
        chartInfoLayout = (FlexboxLayout) getLayoutInflater().inflate(R.layout.accordion_layout, null);
        LinearLayout buttonLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.pricelist_button, null);

        mapOverlay = inflater3.inflate(R.layout.rating_layout, null);

        final TextView pricelistNumber = pricelistLayout.findViewById(R.id.pricelist_owner);
        final ImageView pricelistimage = pricelistLayout.findViewById(R.id.pricelist_logo);


        headerImage = mapOverlay.findViewById(R.id.rating_logo);
        extraStationsHint = mapOverlay.findViewById(R.id.rating_owner);

        this.listButtonImage = findViewById(R.id.toolbar_list_image);
        this.listButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.progressBar.setVisibility(View.VISIBLE);
                Intent myIntent = new Intent();
                myIntent.setClass(MainActivity.this, stationList.class);
                // To pass any data to next activity
                myIntent.putExtra("viewportNElat", visibleBounds.northeast.latitude);
                myIntent.putExtra("viewportNElon", visibleBounds.northeast.longitude);
                myIntent.putExtra("viewportSWlat", visibleBounds.southwest.latitude);
                myIntent.putExtra("viewportSWlon", visibleBounds.southwest.longitude);
                myIntent.putExtra("stationsviewportNElat", allowedBounds.northeast.latitude);
                myIntent.putExtra("stationsviewportNElon", allowedBounds.northeast.longitude);
                myIntent.putExtra("stationsviewportSWlat", allowedBounds.southwest.latitude);
                myIntent.putExtra("stationsviewportSWlon", allowedBounds.southwest.longitude);
                if (currentLocation != null) {
                    // Distance from the current location to the selected station, divided by 1000.
                    // It is sent only when a location fix exists.
                    myIntent.putExtra("distance", l3.b_2.b(currentLocation, new LatLng(latitude, longitude)) / 1000.0);
                    myIntent.putExtra("currentlat", currentLocation.latitude);
                    myIntent.putExtra("currentlon", currentLocation.longitude);
                }
                startActivity(myIntent);

            }
        });
        this.headerText = header.findViewById(R.id.header_text);
        this.headerText.setText(prefs.getString("Message", String.valueOf(getText(R.string.header_placeholder))));
        ratingBarOne = mapOverlay.findViewById(R.id.ratingBar1);
        ratingBarTwo = mapOverlay.findViewById(R.id.ratingBar2);
        ratingBarThree = mapOverlay.findViewById(R.id.ratingBar3);

        additionalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent();
                myIntent.setClass(MainActivity.this, Corrections.class);
                myIntent.putExtra("rectNElat", allowedBounds.northeast.latitude);
                myIntent.putExtra("rectNElng", allowedBounds.northeast.longitude);
                myIntent.putExtra("rectSWlat", allowedBounds.southwest.latitude);
                myIntent.putExtra("rectSWlng", allowedBounds.southwest.longitude);
                // Mode 0 with an empty station id opens corrections without a chosen station,
                // limited to the allowed bounds.
                myIntent.putExtra("correctMode", 0);
                myIntent.putExtra("stationid", "");
                startActivity(myIntent);

            }
        });


        this.maxPriceNumber = this.findViewById(R.id.maxpricenumber);
        this.minPriceNumber = this.findViewById(R.id.mopricenumber);
        this.hintText = this.findViewById(R.id.minpricenumber);
        this.avgPriceLabel = this.findViewById(R.id.maxprice);
        this.maxPriceLabel = this.findViewById(R.id.moprice);
        this.addressView = this.findViewById(R.id.minprice);
        this.infoText = this.findViewById(R.id.stationscount);
        final LinearLayout minLayout = findViewById(R.id.minLayout);
        final LinearLayout maxLayout = findViewById(R.id.maxLayout);

        minLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomToRatings();
            }
        });

        maxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomToStations();
            }
        });

        primaryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                statusText.setVisibility(View.GONE);
                primaryButton.setVisibility(View.GONE);
                // The closed state of the placeholder is persisted, so it can stay hidden on later
                // launches.
                editor.putBoolean("streetview_placeholder_closed", true);
                editor.apply();
            }
        });

        ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Version lookup failure shows the first stack frame's line number with the error.
            // appVersion stays null in that case.
            t3.e_2.e(getApplicationContext(), "Error Number: " + e.getStackTrace()[0].getLineNumber() + e.toString(), Toast.LENGTH_LONG, true).show();
        }
        // Preferences are loaded last, after every view reference above is assigned.
        loadPreferences();
    }

}
