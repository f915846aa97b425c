/*
 * Shows fuel stations and their prices on a Google map. updateLocation downloads an XML dataset
 * for one point and fuel type and saves it in preferences as "dataset". loadStations then parses
 * it twice: first for the minimum, average and maximum price, then to draw one bitmap marker per
 * station, each tagged with a StationDetails. Clicking a marker fills a slide-up panel. Its
 * buttons fetch a price list and a price history, and each is saved to preferences before
 * loadPriceList or updateChart reads it back. Shared fields carry state between these steps, and
 * map stays null until onMapReady runs.
 */
package com.zenlanor.fuelcy;

import static android.widget.Toast.LENGTH_LONG;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.example.stevenyang.snowfalling.SnowFlakesLayout;
import com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.maps.android.SphericalUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.mancj.slideup.SlideUp;
import com.mancj.slideup.SlideUpBuilder;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import cz.msebera.android.httpclient.Header;
import es.dmoral.toasty.Toasty;
import java.io.File;
import java.io.StringReader;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Implements OnMapReadyCallback, so getMapAsync in onCreate hands the GoogleMap to onMapReady.
 * Most methods read and write the same instance fields, so call order matters. loadPreferences
 * must fill the boxed Boolean settings and mapType before applyMapSettings or onResume unboxes
 * them. map must be set before loadStations, the camera listeners or any action that reads the
 * camera position.
 */
public class MainActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Time in milliseconds of the last back press outside the station panel. It is static, so
     * every instance of this activity shares it. It starts at 0, so the very first press can never
     * count as the second of a pair.
     */
    private static long lastUpdateTime;

    /**
     * Reverses the text and then Base64-decodes it, so the input is expected back to front. The
     * decoded bytes become a String in the platform's default charset. buildApiUrl is its only
     * caller here.
     */
    private static String decodeBase64(String str) {
        return new String(Base64.decode(reverseString(str).getBytes(), Base64.DEFAULT));
    }

    /**
     * The suffix is appended to the server argument before the whole string is reversed and
     * decoded. The suffix therefore ends up at the front of the decoded result. When the system
     * property "fuelcy.server" is set (for example http://127.0.0.1:8080), it replaces the scheme
     * and host of the result; the path and query are kept.
     */
    public static String buildApiUrl(String baseServer) {
        // The constant half is decoded with plain base64Decode first and appended to the argument.
        // The joined text is then reversed and decoded by decodeBase64. Both halves together must
        // therefore form one valid reversed Base64 text, or the decoded URL is garbage.
        String url = decodeBase64(baseServer + base64Decode("THBCWFl2azNZdWszWXNWV2RtOXlMNk1IYzBSSGE="));
        String server = System.getProperty("fuelcy.server");
        if (server == null) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("//") + 2);
        return server + (path < 0 ? "" : url.substring(path));
    }

    /**
     * Renders a view that is not attached to any window into a bitmap. The size is whatever the
     * view measures when given the screen's pixel width and height. The context must be an
     * Activity, or the cast throws ClassCastException. loadStations uses this to turn one shared
     * marker layout into a separate icon per station.
     */
    public static Bitmap viewToBitmap(Context context, View view) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A detached view has no size until it is measured and laid out. Without these two calls
        // getMeasuredWidth would be 0 and createBitmap would throw for a zero width.
        view.measure(dm.widthPixels, dm.heightPixels);
        view.layout(0, 0, dm.widthPixels, dm.heightPixels);
        view.buildDrawingCache();
        // The bitmap uses the measured size, not the full screen passed to layout. A wrap-content
        // marker therefore yields a bitmap just large enough for its content.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Replaces each listed Greek capital, lowercase, accented and final-sigma letter with Latin
     * letters. Characters not listed, including Latin text, digits and punctuation, pass through
     * unchanged. Six letters map to two-letter strings, so the result can be longer than the
     * input. loadStations and loadPriceList call it for owner, brand, address and fuel names when
     * the system language is not Greek.
     */
    public static String transliterateGreek(String text) {
        String engStr = text;
        engStr = engStr.replace('\u0391', 'A');
        engStr = engStr.replace('\u0392', 'V');
        engStr = engStr.replace('\u0393', 'G');
        engStr = engStr.replace('\u0394', 'D');
        engStr = engStr.replace('\u0395', 'E');
        engStr = engStr.replace('\u0396', 'Z');
        engStr = engStr.replace('\u0397', 'I');
        // Every replacement output is ASCII and every input character is outside ASCII. No step
        // can produce text that a later step rewrites, so the order of these calls does not change
        // the result.
        engStr = engStr.replace("\u0398", "TH");
        engStr = engStr.replace('\u0399', 'I');
        engStr = engStr.replace('\u039a', 'K');
        engStr = engStr.replace('\u039b', 'L');
        engStr = engStr.replace('\u039c', 'M');
        engStr = engStr.replace('\u039d', 'N');
        engStr = engStr.replace("\u039e", "KS");
        engStr = engStr.replace('\u039f', 'O');
        engStr = engStr.replace('\u03a0', 'P');
        engStr = engStr.replace('\u03a1', 'R');
        engStr = engStr.replace('\u03a3', 'S');
        engStr = engStr.replace('\u03a4', 'T');
        engStr = engStr.replace('\u03a5', 'Y');
        engStr = engStr.replace('\u03a6', 'F');
        engStr = engStr.replace('\u03a7', 'X');
        engStr = engStr.replace("\u03a8", "PS");
        engStr = engStr.replace('\u03a9', 'O');
        engStr = engStr.replace('\u03b1', 'a');
        engStr = engStr.replace('\u03b2', 'b');
        engStr = engStr.replace('\u03b3', 'g');
        engStr = engStr.replace('\u03b4', 'd');
        engStr = engStr.replace('\u03b5', 'e');
        engStr = engStr.replace('\u03b6', 'z');
        engStr = engStr.replace('\u03b7', 'i');
        engStr = engStr.replace("\u03b8", "th");
        engStr = engStr.replace('\u03b9', 'i');
        engStr = engStr.replace('\u03ba', 'k');
        engStr = engStr.replace('\u03bb', 'l');
        engStr = engStr.replace('\u03bc', 'm');
        engStr = engStr.replace('\u03bd', 'n');
        engStr = engStr.replace("\u03be", "ks");
        engStr = engStr.replace('\u03bf', 'o');
        engStr = engStr.replace('\u03c0', 'p');
        engStr = engStr.replace('\u03c1', 'r');
        engStr = engStr.replace('\u03c3', 's');
        engStr = engStr.replace('\u03c4', 't');
        engStr = engStr.replace('\u03c5', 'y');
        engStr = engStr.replace('\u03c6', 'f');
        engStr = engStr.replace('\u03c7', 'x');
        engStr = engStr.replace("\u03c8", "ps");
        engStr = engStr.replace('\u03c9', 'o');
        // Final sigma gets the same 's' as the regular sigma above, so word endings read the same
        // after transliteration.
        engStr = engStr.replace('\u03c2', 's');
        // The accented vowels and those with diaeresis below collapse to their plain Latin forms,
        // so accents are lost. The two vowels carrying both marks also become a plain 'i' and 'y'.
        engStr = engStr.replace('\u03ac', 'a');
        engStr = engStr.replace('\u03ad', 'e');
        engStr = engStr.replace('\u03ae', 'i');
        engStr = engStr.replace('\u03af', 'i');
        engStr = engStr.replace('\u03cc', 'o');
        engStr = engStr.replace('\u03cd', 'y');
        engStr = engStr.replace('\u03ce', 'o');
        engStr = engStr.replace('\u03ca', 'i');
        engStr = engStr.replace('\u03cb', 'y');
        engStr = engStr.replace('\u0390', 'i');
        engStr = engStr.replace('\u03b0', 'y');
        return engStr;
    }

    private Button closeButton;
    private FlexboxLayout priceButtons;
    private ImageButton streetViewButton;
    private FlexboxLayout priceButtonsParent;
    private TextView statusText;
    private TextView infoText;
    private Button primaryButton;
    private Button additionalButton;
    private String androidId;
    private ImageButton wrongPriceButton;
    private String lastQuery;
    private ImageButton shareButton;
    private ImageButton reportButton;
    private Button priceListButton;
    private ImageButton rateButton;
    private TextView avgPriceLabel;
    private Button chartsButton;
    private TextView maxPriceLabel;
    private TextView minPriceLabel;
    private TextView avgPriceNumber;
    TextView hintText;
    private TextView maxPriceNumber;
    RatingBar ratingBarOne;
    private TextView minPriceNumber;
    RatingBar ratingBarTwo;
    private TextView addressView;
    RatingBar ratingBarThree;
    ImageView headerImage;
    View stationPanel;
    private LocationListener locationListener;
    /**
     * Holds the price text of the station last opened in the panel, set when a marker is clicked;
     * it is not a fuel code. updateChart compares it with the last history price and may add it as
     * a final chart point.
     */
    private String fuelType;
    private LocationManager locationManager;
    /**
     * Selected fuel type code, kept in step with the "ftype" preference. showFuelTypeDialog offers
     * codes "1" to "6". Codes "4" and "5" disable the range and surcharge rows. Code "8" triggers
     * a one-time notice and disables the wrong-price button.
     */
    private String fuelType2;
    private String stationAddress;
    private FirebaseAnalytics firebaseAnalytics;
    private String stationAddress2;
    private AlertDialog activeDialog;
    private LatLng stationPosition;
    Boolean onBackground;
    /**
     * The boxed Boolean settings start null and are filled by loadPreferences. applyMapSettings,
     * onMapReady and onResume unbox them, so those must not run before loadPreferences.
     */
    private Boolean nightMode;
    GoogleMap map;
    /**
     * When true, loadStations animates the camera to the drawn stations. Callers that redraw for a
     * local change (favourites, rating, settings) clear it around the call and restore it
     * afterwards. updateLocation's callbacks reset it from the "autozoom" preference.
     */
    Boolean autoZoom;
    private Boolean updateEnabled;
    private Boolean trafficEnabled;
    private Boolean smallMarkers;
    private Boolean streetViewCellular;
    /**
     * Favourite station ids, each followed by a ';', as in "12;5;". Lookups add a leading ';' so
     * that only whole ids match.
     */
    private String favorites;
    private String appVersion;
    /**
     * Coordinates of the last updateLocation call, that is, the centre of the latest download. The
     * distance from the user to this point gates the surcharge rows (under 50 km) and is passed to
     * the station list.
     */
    private Double latitude;
    /**
     * Map viewport, captured in applyMapSettings and on every camera idle. The list and rating
     * screens read its corners, so it must be set before those actions run.
     */
    private LatLngBounds visibleBounds;
    private Double longitude;
    private Location lastLocation;
    /**
     * Full price-date text of the opened station. updateChart parses it with the pattern
     * "yyyy-MM-dd HH:mm:ss" to place the current price on the time axis.
     */
    private String lastDate;
    private NavigationView navigationView;
    private String mapType;
    private DrawerLayout drawerLayout;
    private TextView headerText;
    private ImageView backgroundImage;
    private ImageView listButtonImage;
    private LinearLayout contentLayout;
    ExpandableRelativeLayout priceListExpander;
    ExpandableRelativeLayout chartsExpandable;
    private Menu menu;
    ProgressBar progressBar;
    private Button routeButton;
    private ScrollView scrollView;
    private Button detailsButton;
    /**
     * Pixel height the price list takes when opened. loadPriceList computes it from the number of
     * buttons and the screen width, and the expander's onOpened applies it.
     */
    private int expandedPricelistHeight;
    private String stationId = null;
    /**
     * Price statistics from the first pass of loadStations. They are read by marker colouring, by
     * the panel's difference from average and by the chart's limit lines. Only maxPrice starts
     * null, so it is usable only after a pass that found at least one price.
     */
    private Double minPrice;
    private Double avgPrice;
    private Double maxPrice;
    /**
     * Litres per 100 km, since calculateCost multiplies it by km / 100 to get litres. It defaults
     * to 7.0 when the stored value is missing or below 1.
     */
    private Double consumption;
    /**
     * Euro amount of one refuel, from the "refuel" preference (default 30.0). It feeds the range,
     * surcharge and effective-price rows.
     */
    private Double budgetAmount;
    /**
     * A quantity of litres read from the "litres" preference (default 40.0). The panel multiplies
     * it by the station price to show what that many litres cost.
     */
    private Double distance;
    /**
     * Brand filter sent as "&b=". It holds the selected brand ids joined with ", " as
     * Arrays.toString prints them without brackets, or "0" for no filter.
     */
    private String brands;
    /**
     * Texts from the dataset's gss element ("msg" and "msg2"). showPromoOrMessage shows each once,
     * comparing it with the last shown copy in preferences.
     */
    private String message;
    private String promoMessage;
    LatLng currentLocation;
    /**
     * True until applyMapSettings has placed the camera the first time. Later calls then leave the
     * camera where the user put it.
     */
    private boolean isFirstRun;
    /**
     * Records whether applyMapSettings chose the night map style. loadStations reads it to pick
     * the night marker background and dim the brand logo to 85% alpha.
     */
    private boolean nightStyleApplied;
    /**
     * Set in onCreate to whether today falls inside the yearly holiday window; the snow animation
     * starts only then.
     */
    boolean isListOpen;
    private Paint paint;
    LatLngBounds lastBounds;
    // Area covered by the price data
    private LatLngBounds cyprusBounds;
    /**
     * Guards the notice for fuel type "8" so that it appears at most once per activity instance.
     */
    private Boolean depaNoticeShown;
    /**
     * False until the first camera idle callback finishes. That keeps the first idle from starting
     * a download, and also keeps loadPreferences' download branch closed.
     */
    private Boolean isNavigating;
    /**
     * Counts loadStations runs that finished without an exception. While it is 0, the camera fits
     * the stations even with autoZoom off.
     */
    private int loadCount;
    /**
     * Counts consecutive offline attempts in updateLocation so the connection dialog shows only on
     * every fifth. isNetworkAvailable and showFuelTypeDialog reset it to 0.
     */
    private int failedDialogCount;
    /**
     * Whether the open station's price list and history have been downloaded. The panel buttons
     * download on the first click and only toggle afterwards. Both reset when the panel hides, so
     * the next station downloads its own data.
     */
    private Boolean isIndividualLoaded;
    private Boolean chartsLoaded;
    private boolean followMode;
    private boolean isExpanded;
    /**
     * Base64 of a SHA digest of the app's signing certificate; installerSource holds the installer
     * package name. Both are computed in onCreate and sent with each dataset request. Each falls
     * back to "unknown" on failure.
     */
    private String apkSignature;
    private String installerSource;
    private String prefectureName;
    /**
     * brandNames collects "lat,lon" of stations whose price equals minPrice, and individualNames
     * those at maxPrice. zoomToCheapest and zoomToDearest fit the camera to them. Both lists are
     * cleared at the start of each drawing pass.
     */
    private ArrayList<String> brandNames;
    private ArrayList<String> individualNames;
    private boolean locationRequested;

    /**
     * Request code 99 for the location permission prompt. The request itself asks for the fine
     * permission, and onRequestPermissionsResult matches on this code.
     */
    private static final int PERMISSION_ACCESS_COARSE_LOCATION = 99;
    /**
     * Box around the stations drawn last, set by loadStations. It starts as a zero-size box at
     * 0,0. The camera-idle check treats it as the area already loaded. It is also passed to the
     * list, rating and correction screens.
     */
    LatLngBounds allowedBounds;
    private LatLngBounds countryBounds;
    RatingBar ratingBar;
    /**
     * Point used when the fuel type changes. applyMapSettings sets it on first placement, and
     * loadStations sets it to the centre of allowedBounds. It stays null until one of those runs.
     */
    private LatLng mapCenter;
    /**
     * Reused by loadPriceList to carry the last price date it read, not a brand.
     */
    private String brandFilter = null;
    /**
     * The "ignore_gps" preference. When true and a default location is stored, the camera and the
     * first download use that location instead of the device position.
     */
    private Boolean ignoreGps;
    private boolean hasRated;
    /**
     * Holds Build.FINGERPRINT, set in onCreate and sent as "&dSig=" with each dataset request.
     */
    private String chartsGuid;
    boolean ratingExists;
    /**
     * The fuel type dialog. It is kept in a field because its item listener is created before the
     * dialog exists and still needs to dismiss it.
     */
    private AlertDialog alertDialog;
    private TextView priceUp;
    private TextView priceDown;
    private FirebaseAnalytics analytics;
    private TextView noStreetViewText;
    TextView extraStationsHint;
    private Button resetViewButton;
    private ImageButton directionsButton2, favoriteButton2;
    /**
     * Rating layout inflated in onCreate but not attached to a window here. Its logo, owner text
     * and three rating bars are looked up from it.
     */
    View mapOverlay;
    private FlexboxLayout detailsLayoutMain;
    private SlideUp stationOverlay;
    private boolean isFirstLocationResult;
    boolean hasInteracted;
    private Boolean animationsEnabled, dataUpdated, cacheCleared, chartsOpen;
    private FlexboxLayout secondaryButtons;
    private FlexboxLayout    chartInfoLayout;
    /**
     * Slide-up panel with the station details. loadStations hides it and a marker click shows it.
     * Hiding it collapses its sections through the listener set in onCreate.
     */
    private SlideUp stationSlideUp;
    private TextView service, prices;
    private SlideUp mBannerAd;

    /**
     * Sets the defaults that exist before onCreate. Several fields are left null here and first
     * set by loadPreferences: the boxed settings nightMode, autoZoom, updateEnabled,
     * trafficEnabled, smallMarkers, streetViewCellular and ignoreGps, plus favorites, mapType and
     * fuelType2.
     */
    public MainActivity() {
        Double zero = 0.0;
        minPrice = zero;
        avgPrice = zero;
        maxPrice = null;
        consumption = zero;
        budgetAmount = zero;
        distance = zero;
        brands = "";
        message = "";
        promoMessage = "";
        currentLocation = null;
        isFirstRun = true;
        nightStyleApplied = false;
        isListOpen = false;
        paint = new Paint();
        // A zero-size box at 0,0 that contains only that point. It counts as nothing loaded until
        // loadStations replaces it.
        allowedBounds = new LatLngBounds(new LatLng(0.0, 0.0), new LatLng(0.0, 0.0));
        // Runs from south-west 34.35 N 31.96 E to north-east 35.82 N 34.86 E. The camera-idle
        // handler downloads only for targets inside it and otherwise offers to move back to it.
        cyprusBounds = new LatLngBounds(new LatLng(34.353821, 31.959161), new LatLng(35.819254, 34.855758));
        Boolean no = Boolean.FALSE;
        depaNoticeShown = no;
        isNavigating = no;
        loadCount = 0;
        failedDialogCount = 0;
        isIndividualLoaded = no;
        chartsLoaded = no;
        followMode = false;
        isExpanded = false;
        apkSignature = "";
        installerSource = "";
        prefectureName = "";
        brandNames = new ArrayList<>();
        individualNames = new ArrayList<>();
        locationRequested = false;
    }

    /**
     * Adds one labelled card to the details grid. Rows are appended in whatever order the code
     * reaches them, and the flex order puts them in place: 0 price date, 1 telephone, 2 accuracy,
     * 3 distance, 4 surcharge, 5 total, 6 litres cost, 7 range. The background resource colours
     * both the card and its label, so disabled rows pass the disabled colour.
     */
    private void addDetailRow(int imageResource, int backgroundColorResource, String value, String label, int order) {
        View rowView = this.getLayoutInflater().inflate(R.layout.sheet_details_button, null);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.sheet_image);
        ImageView backgroundView = (ImageView) rowView.findViewById(R.id.sheet_button_background);
        TextView valueTextView = (TextView) rowView.findViewById(R.id.sheet_value);
        TextView labelTextView = (TextView) rowView.findViewById(R.id.sheet_key);
        imageView.setImageResource(imageResource);
        backgroundView.setBackgroundResource(backgroundColorResource);
        valueTextView.setText(value);
        labelTextView.setText(label);
        labelTextView.setBackgroundResource(backgroundColorResource);
        detailsLayout().addView(rowView);
        // Read after addView on purpose. The row was inflated with a null parent, so it has no
        // layout params until the FlexboxLayout supplies its default ones on adding it.
        FlexboxLayout.LayoutParams layoutParams = (FlexboxLayout.LayoutParams) rowView.getLayoutParams();
        layoutParams.setOrder(order);
        rowView.setLayoutParams(layoutParams);
    }

    /**
     * Grid of detail cards in the panel. It is bound in onCreate and emptied on each marker click
     * before new rows are added.
     */
    private FlexboxLayout detailsLayout;

    private FlexboxLayout detailsLayout() {
        return detailsLayout;
    }

    /**
     * Returns true only when Google Play services report SUCCESS. For a problem the user can
     * resolve, it also shows the library's dialog (request code 1972), but it still returns false
     * for that call.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result, 1972).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Shows at most one dialog per call: the promo text first if it qualifies, otherwise the
     * general message. Each shown text is stored in preferences, so the same text never shows
     * twice. If a promo is shown now, a pending message waits for a later call.
     */
    private void showPromoOrMessage() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The promo needs a non-empty text, a difference from the stored "PromoMessage" and a
        // launch count above 1. onCreate increments TimesRun before any dataset loads, so the
        // first launch reads 1 and skips the promo.
        if (promoMessage.length() > 0 && !promoMessage.equals(preferences.getString("PromoMessage", "")) && preferences.getInt("TimesRun", 0) > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.promo_message)
                    .setIcon(R.drawable.ic_cash_multiple)
                    .setMessage(promoMessage)
                    .setCancelable(false)
                    .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            // Stored as soon as the dialog is shown, so the text counts as seen whether or not the
            // user reads it.
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putString("PromoMessage", promoMessage);
            editor.apply();
        } else if (message.length() > 0 && !message.equals(preferences.getString("Message", ""))) {
            // The message also replaces the navigation header text. onCreate restores the header
            // from the stored "Message" on the next start.
            headerText.setText(message);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.message)
                    .setIcon(R.drawable.ic_action_about)
                    .setMessage(message)
                    .setCancelable(false)
                    .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putString("Message", message);
            editor.apply();
        }

    }

    /**
     * Shows the disclaimer in a dialog that can only be closed with its button.
     */
    private void showDisclaimer() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.disclaimer_text)
                .setIcon(R.drawable.ic_action_error)
                .setMessage(R.string.disclaimer)
                .setCancelable(false)
                .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    // Picks the most accurate last known location over all enabled providers
    private Location getBestLocation() {
        Location bestLocation = null;
        Location tempLocation = null;
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            // Only the fine permission is checked. With coarse alone, tempLocation stays null,
            // every provider is skipped and the method returns null.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                tempLocation = locationManager.getLastKnownLocation(provider);
            }

            if (tempLocation == null) {
                continue;
            }
            // Accuracy is a radius in metres, so the smaller value wins: readings of 20 m and 5 m
            // keep the 5 m one. On a tie, the earlier provider in the list stays.
            if (bestLocation == null
                    || (tempLocation != null && tempLocation.getAccuracy() < bestLocation.getAccuracy())) {
                bestLocation = tempLocation;
            }
        }
        return bestLocation;
    }

    /**
     * Downloads the full price list of one station. On success the body is saved under
     * "individual", isIndividualLoaded is set and loadPriceList draws it. The progress bar stays
     * visible until loadPriceList hides it. Without a network only a dialog appears and nothing is
     * fetched.
     */
    private void downloadIndividual(final String searchId) {
        if (isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            AsyncHttpClient client = new AsyncHttpClient();
            try {
                // The request carries the app version and the device's ANDROID_ID joined by '-',
                // plus the station id as "gsguid". A null appVersion is added as the text "null".
                final String url = buildApiUrl("uQWavJHZuFWP2VGZ/AHaw5yclNWayB3Xu9Wa0FGdzNXYn9Fdld2") + appVersion + "-" + Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID) + "&gsguid=" + searchId;
                client.get(url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                        Toasty.error(getApplicationContext(), getText(R.string.download_error), Toast.LENGTH_LONG, true).show();
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The body is decoded with the platform default charset. loadPriceList
                        // later reads this text back from preferences, not from the response
                        // object.
                        String responseString = new String(responseBody);
                        saveResponseByType(responseString, "INDIVIDUAL");
                        isIndividualLoaded = true;
                        loadPriceList();
                    }
                });
            } catch (Exception ex) {
                progressBar.setVisibility(View.GONE);
                Toasty.error(getApplicationContext(), getText(R.string.download_error), Toast.LENGTH_LONG, true).show();
            }
        } else {
            progressBar.setVisibility(View.GONE);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.connection_error)
                    .setIcon(R.drawable.ic_action_error)
                    .setMessage(R.string.no_internet)
                    .setCancelable(false)
                    .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Same flow as downloadIndividual, for the price history. The station id goes as "guid" and
     * the chart key as "jid". The JSON body is stored under "charts", chartsLoaded is set and
     * updateChart draws it.
     */
    private void downloadCharts(final String historyId, final String responseType) {

        if (isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            AsyncHttpClient client = new AsyncHttpClient();
            try {
                final String url = buildApiUrl("=4CZp9mck5WY9YXZk9DcoBnLhRXYk9FdyFGaj9Fdld2") + appVersion + "-" + Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID) + "&guid=" + historyId + "&jid=" + responseType;
                client.get(url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                        Toasty.error(getApplicationContext(), getText(R.string.download_error), Toast.LENGTH_LONG, true).show();
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String responseString = new String(responseBody);
                        saveResponseByType(responseString, "CHARTS");
                        chartsLoaded = true;
                        updateChart();
                    }
                });
            } catch (Exception ex) {
                progressBar.setVisibility(View.GONE);
                Toasty.error(getApplicationContext(), getText(R.string.download_error), Toast.LENGTH_LONG, true).show();
            }
        } else {
            progressBar.setVisibility(View.GONE);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.connection_error)
                    .setIcon(R.drawable.ic_action_error)
                    .setMessage(R.string.no_internet)
                    .setCancelable(false)
                    .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Applies the map type, traffic layer and day/night style from the setting fields, places the
     * camera on the first call, and installs the long-click and camera-idle listeners. Every map
     * step is skipped while map is null. Any exception inside, such as a null setting or an
     * unparsable default coordinate, ends in a warning toast instead of propagating.
     */
    private void applyMapSettings() {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);

            if (this.map != null) {
                int result = -1;
                // mapType is the stored preference string. Values other than "1", "2" and "3"
                // leave result at -1, so the second switch changes nothing and the current map
                // type stays.
                switch (mapType) {
                    case "1":
                        result = 0;
                        break;
                    case "2":
                        result = 1;
                        break;
                    case "3":
                        result = 2;
                        break;
                }
                // Maps the preference to GoogleMap constants: "1" to 1 (normal), "2" to 4 (hybrid)
                // and "3" to 3 (terrain).
                switch (result) {
                    case 0:
                        map.setMapType(1);
                        break;
                    case 1:
                        map.setMapType(4);
                        break;
                    case 2:
                        map.setMapType(3);
                        break;
                }

                if (trafficEnabled) {
                    map.setTrafficEnabled(true);
                } else {
                    map.setTrafficEnabled(false);
                }

                if (nightMode) {
                    // Format "Z" prints the device's current UTC offset, such as "+0200" for two
                    // hours ahead, so the calculator gets the zone "GMT+0200". The Calendar's GMT
                    // zone does not matter, since getTime returns the same instant either way.
                    Date today = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()).getTime();
                    SimpleDateFormat sdf = new SimpleDateFormat("Z");

                    // Sunrise and sunset are computed for these constant coordinates, not for the
                    // device or camera position.
                    com.luckycatlabs.sunrisesunset.dto.Location geo = new com.luckycatlabs.sunrisesunset.dto.Location("35.159680", "33.353533");
                    SunriseSunsetCalculator sun = new SunriseSunsetCalculator(geo, "GMT" + sdf.format(today));
                    Calendar sunrise = sun.getOfficialSunriseCalendarForDate(Calendar.getInstance());
                    Calendar sunset = sun.getOfficialSunsetCalendarForDate(Calendar.getInstance());
                    // Night styling applies only before today's sunrise or after today's sunset at
                    // the fixed coordinates; in daylight the default style is put back.
                    if (Calendar.getInstance().getTimeInMillis() > sunset.getTimeInMillis() || Calendar.getInstance().getTimeInMillis() < sunrise.getTimeInMillis()) {
                        nightStyleApplied = true;
                        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(getApplicationContext(), R.raw.map_night));
                    } else {
                        nightStyleApplied = false;
                        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(getApplicationContext(), R.raw.map_default));
                    }
                } else {
                    nightStyleApplied = false;
                    map.setMapStyle(MapStyleOptions.loadRawResourceStyle(getApplicationContext(), R.raw.map_default));
                }
                // Captured here so the list and rating screens have viewport corners even before
                // the first camera idle.
                visibleBounds = map.getProjection().getVisibleRegion().latLngBounds;
                // Uses the stored default location when GPS is ignored and both coordinates exist.
                // Otherwise it falls through to the device location or a constant overview.
                if ((ignoreGps) && !prefs.getString("defaultLat", "").equals("") && !prefs.getString("defaultLon", "").equals("")) {
                    if (isFirstRun) {
                        LatLng latlng = new LatLng(Double.parseDouble(prefs.getString("defaultLat", "")), Double.parseDouble(prefs.getString("defaultLon", "")));
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 12));
                        // Without the update setting, the camera still moves but no dataset is
                        // requested.
                        if (updateEnabled)
                            updateLocation(latlng.latitude, latlng.longitude);
                        isFirstRun = false;
                    }
                } else {
                    if (currentLocation == null) {
                        if (isFirstRun) {
                            // No known position: show a constant overview at zoom 7.5 and record
                            // its target as mapCenter. A fuel-type change then has a point to
                            // download for.
                            CameraPosition target = new CameraPosition.Builder().target(new LatLng(35.104753, 33.330983)).zoom(7.5f).build();
                            map.animateCamera(CameraUpdateFactory.newCameraPosition(target));
                            isFirstRun = false;
                            mapCenter = new LatLng(35.104753, 33.330983);
                            // The location prompt appears only after the intro has been viewed and
                            // when the application object reports the app as not paid. Which of
                            // the two dialogs appears depends on whether a default location is
                            // stored.
                            if (prefs.getBoolean("viewedIntro", false) && !((Global) getApplication()).isPaid()) {
                                if (prefs.getString("defaultLat", "").equals("") && prefs.getString("defaultLon", "").equals("")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                    builder.setTitle(R.string.location_unavailable)
                                            .setIcon(R.drawable.ic_action_about)
                                            .setMessage(R.string.location_unavailable_message)
                                            .setNeutralButton(R.string.activate_gps, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_ACCESS_COARSE_LOCATION);
                                                    dialog.cancel();
                                                }
                                            })
                                            .setCancelable(false)
                                            .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                    // When both permissions are already granted, the button that
                                    // requests them is hidden. getButton only returns the button
                                    // after show, which is why the dialog is shown first.
                                    if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                                        Button btn = alert.getButton(DialogInterface.BUTTON_NEUTRAL);
                                        btn.setVisibility(View.GONE);
                                    }
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                    builder.setTitle(R.string.location_unavailable)
                                            .setIcon(R.drawable.ic_action_about)
                                            .setMessage(R.string.location_unavailable_message_default)
                                            .setNeutralButton(R.string.activate_gps, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_ACCESS_COARSE_LOCATION);
                                                    dialog.cancel();
                                                }
                                            })
                                            .setCancelable(false)
                                            .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            }).setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                    // Downloads prices for the stored default location
                                                    // without moving the camera.
                                                    updateLocation(Double.parseDouble(prefs.getString("defaultLat", "")), Double.parseDouble(prefs.getString("defaultLon", "")));
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                    if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                                        Button btn = alert.getButton(DialogInterface.BUTTON_NEUTRAL);
                                        btn.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    } else {
                        if (isFirstRun) {
                            mapCenter = currentLocation;
                            CameraPosition target = new CameraPosition.Builder().target(new LatLng(currentLocation.latitude, currentLocation.longitude)).zoom(12).build();
                            map.animateCamera(CameraUpdateFactory.newCameraPosition(target));
                            isFirstRun = false;
                        }
                    }
                }

                // Each call replaces the previous long-click and camera-idle listeners, so running
                // this method again does not stack handlers.
                map.setOnMapLongClickListener(new MainActivity$MapLongClickListener(this, prefs));

                map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {

                    @Override
                    public void onCameraIdle() {
                        // Reads the settled camera state. visibleBounds is refreshed on every idle
                        // for the list and rating screens.
                        LatLng target = map.getCameraPosition().target;
                        float zoom = map.getCameraPosition().zoom;
                        visibleBounds = map.getProjection().getVisibleRegion().latLngBounds;
                        TextView readyText = (TextView) findViewById(R.id.readytext);
                        // An automatic refresh needs the camera outside allowedBounds, zoomed in
                        // past 10, a camera move seen earlier (isNavigating) and updates enabled;
                        // inside cyprusBounds it refreshes at the new target, otherwise it offers
                        // to return to cyprusBounds.
                        if ((!allowedBounds.contains(target)) && zoom > 10 && isNavigating && updateEnabled) {
                            if (cyprusBounds.contains(target)) {
                                LatLng newpos = new LatLng(target.latitude, target.longitude);
                                updateLocation(newpos.latitude, newpos.longitude);
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                builder.setTitle(R.string.info)
                                        .setIcon(R.drawable.ic_action_about)
                                        .setMessage(R.string.outside_bounds)
                                        .setCancelable(false)
                                        .setNegativeButton(R.string.to_cyprus, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                map.animateCamera(CameraUpdateFactory.newLatLngBounds(cyprusBounds, 70));
                                            }
                                        }).setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }
                        // At zoom 10 or less the "ready" prompt appears, since no automatic
                        // refresh can happen there. The prompt's click zooms to 11, just past that
                        // limit.
                        if (zoom <= 10) {
                            readyText.setVisibility(View.VISIBLE);

                        } else {
                            readyText.setVisibility(View.INVISIBLE);
                        }
                        // Set only after the first idle callback, so the bounds check above is
                        // skipped on that first call; allowedBounds, cyprusBounds and
                        // isNavigating are unboxed here and must be non-null.
                        isNavigating = true;
                    }
                });

            }

            // This runs even when map is null, but the click handler reads map.getCameraPosition() and so needs
            // the map to be set by the time it is clicked.
            Button readyBtn = (Button) findViewById(R.id.readytext);
            readyBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Zoom 11 is the smallest whole level above the refresh threshold of 10, so
                    // the idle that follows this animation can download for the same target.
                    CameraPosition target = new CameraPosition.Builder().target(map.getCameraPosition().target).zoom(11).build();
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(target));
                    TextView readyText = (TextView) findViewById(R.id.readytext);
                    readyText.setVisibility(View.INVISIBLE);
                }
            });

        } catch (Exception ex) {
            // The toast shows the line number of the exception's first stack frame followed by its
            // text. Nothing is rethrown.
            Toasty.warning(getApplicationContext(), "Error Number: " + ex.getStackTrace()[0].getLineNumber() + ex.toString(), Toast.LENGTH_LONG, true).show();
        }
    }

    /**
     * Re-reads favourites, usually after another screen changed them. A missing key empties the
     * field without redrawing. A changed value redraws the markers with autoZoom held off, so the
     * camera stays put. It expects favorites to be non-null from loadPreferences and map to be
     * ready for loadStations.
     */
    private void loadFavorites() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String tempFavorites = prefs.getString("favorites", null);
        if (tempFavorites == null) {
            favorites = "";
        } else {
            if (!(favorites.equals(tempFavorites))) {
                favorites = tempFavorites;
                boolean autoZreset = autoZoom;
                autoZoom = false;
                loadStations();
                autoZoom = autoZreset;
            }
        }
    }

    /**
     * Loads every setting into fields, writing defaults for missing or too-small numbers, applies
     * screen-on and follow-me, and ends with applyMapSettings. A stored number that does not parse
     * throws NumberFormatException, which is not caught here. It runs from onCreate before the map
     * exists; onMapReady applies the map settings again.
     */
    private void loadPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = prefs.edit();
        if (prefs.getBoolean("always_on", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (prefs.getBoolean("follow_me", false)) {
            startLocationUpdates();
        } else {
            stopLocationUpdates();
        }

        // firstRun becomes "1" on the first run and "2" on every later run.
        if ((prefs.getString("firstRun", "")).equals("")) {
            edit.putString("firstRun", "1");
        } else {
            edit.putString("firstRun", "2");
        }
        if ((prefs.getString("ftype", "")).equals("")) {
            fuelType2 = "1";
            edit.putString("ftype", "1");
        } else {
            fuelType2 = prefs.getString("ftype", "");
        }
        edit.apply();

        // A value below 1, such as "0.5", counts as unset and is replaced by 7.0 in both the field
        // and the preference. An empty value short-circuits before parseDouble runs.
        if ((prefs.getString("consumption", "")).equals("") || (Double.parseDouble(prefs.getString("consumption", "")) < 1)) {
            consumption = 7.0;
            edit.putString("consumption", "7.0");
            edit.apply();
        } else {
            consumption = Double.parseDouble(prefs.getString("consumption", ""));
        }

        // Same rule as above, with a default of 30.0 euros.
        if ((prefs.getString("refuel", "")).equals("") || (Double.parseDouble(prefs.getString("refuel", "")) < 1)) {
            budgetAmount = 30.0;
            edit.putString("refuel", "30.0");
            edit.apply();
        } else {
            budgetAmount = Double.parseDouble(prefs.getString("refuel", ""));
        }

        // Same rule again, with a default of 40.0 litres.
        if ((prefs.getString("litres", "")).equals("") || (Double.parseDouble(prefs.getString("litres", "")) < 1)) {
            distance = 40.0;
            edit.putString("litres", "40.0");
            edit.apply();
        } else {
            distance = Double.parseDouble(prefs.getString("litres", ""));
        }

        Set<String> st = prefs.getStringSet("brands", null);
        String[] strings;
        // Arrays.toString gives "[1, 4]" for ids 1 and 4, and the brackets are cut off to send "1,
        // 4". An empty set, or a joined form exactly 35 characters long, means no filter and
        // becomes "0". The id order follows the set's iteration order.
        if (st == null || Arrays.toString(strings = st.toArray(new String[st.size()])).equals("[]") || Arrays.toString(strings).length() == 35) {
            brands = "0";
        } else {
            brands = Arrays.toString(strings).substring(1, Arrays.toString(strings).length() - 1);
        }


        //favorites
        String tempFavorites = prefs.getString("favorites", null);
        if (tempFavorites == null) {
            favorites = "";
        } else {
            favorites = tempFavorites;
        }


        if ((prefs.getString("map", "")).equals("")) {
            mapType = "1";
        } else {
            mapType = prefs.getString("map", "");
        }
        trafficEnabled = prefs.getBoolean("traffic", false);
        nightMode = prefs.getBoolean("night_mode", false);
        smallMarkers = prefs.getBoolean("small_markers", true);
        streetViewCellular = prefs.getBoolean("streetview_cellular", false);
        ignoreGps = prefs.getBoolean("ignore_gps", false);
        autoZoom = prefs.getBoolean("autozoom", true);
        updateEnabled = prefs.getBoolean("update", true);

        // Before the first camera idle, isNavigating is false and this block is skipped. After
        // onMapReady, followMode is true, so a later call would download at the camera target.
        if (updateEnabled && isNavigating) {
            if (followMode) {
                updateLocation(map.getCameraPosition().target.latitude, map.getCameraPosition().target.longitude);
            } else {
                applyMapSettings();
            }
        }
        applyMapSettings();
    }

    /**
     * Offers the rating dialog once, from the 50th launch on. onCreate stores TimesRun + 1 just
     * before calling this, so the 50th launch reads 50, which passes the check of more than 49.
     * hasRated is stored as true as soon as the dialog shows, whatever the user picks.
     */
    private void showRateDialog() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        int timesRun = prefs.getInt("TimesRun", 0);
        if (timesRun > 49 && !hasRated) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle(R.string.rate)
                    .setIcon(R.drawable.ic_rate)
                    .setMessage(R.string.rate_us)
                    .setCancelable(false)
                    .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                Intent viewMarket = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=YOUR_APP_ID"));
                                startActivity(viewMarket);
                            } catch (ActivityNotFoundException e) {
                                Toasty.error(getApplicationContext(), " unable to find market app", Toast.LENGTH_LONG, true).show();
                            }
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();

            hasRated = true;
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("hasrated", true);
            edit.apply();
        }
    }

    /**
     * Sends or deletes the user's rating for a station. "delete" adds "&del=", and "send" adds the
     * three scores as "&r1=", "&r2=" and "&r3=" (floats print as "4.0"). Any other action string
     * sends nothing. Success reloads the dataset at the camera target, so map must be set.
     */
    final void submitRating(final String guid, final String action, float one, float two, float three){
        if (isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);

            AsyncHttpClient client = new AsyncHttpClient();
            if(action.equals("delete")) {
                try {
                    client.get(buildApiUrl("kl2byRmbh1DRJR2PwhGcuUGdhJ3") + "-" + Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID) + "&sGUID=" + guid + "&del=", new AsyncHttpResponseHandler() {

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                            progressBar.setVisibility(View.GONE);
                            Toasty.error(getApplicationContext(), getText(R.string.rating_delete_error), Toast.LENGTH_LONG, true).show();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            progressBar.setVisibility(View.GONE);

                            // This reload keeps the current autoZoom, so the camera may move to
                            // the refreshed stations.
                            updateLocation(map.getCameraPosition().target.latitude, map.getCameraPosition().target.longitude);

                            Toasty.success(getApplicationContext(), getText(R.string.rating_delete_submitted), Toast.LENGTH_LONG, true).show();
                        }
                    });
                } catch (Exception e) {
                    progressBar.setVisibility(View.GONE);
                    Toasty.error(getApplicationContext(), getText(R.string.rating_delete_error), Toast.LENGTH_LONG, true).show();
                }
            }else if(action.equals("send")){
                // While ratingExists is true, the "&up=" flag is appended to the rating request.
                // Otherwise nothing is added.
                String mark="";
                if(ratingExists) {
                    mark = "&up=";
                }
                try {
                    client.get(buildApiUrl("kl2byRmbh1DRJR2PwhGcuUGdhJ3") + "-" + Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID) + "&sGUID=" + guid +"&r1="+one+"&r2="+two+"&r3="+three+mark, new AsyncHttpResponseHandler() {

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                            progressBar.setVisibility(View.GONE);
                            Toasty.error(getApplicationContext(), getText(R.string.rating_submit_error), Toast.LENGTH_LONG, true).show();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            progressBar.setVisibility(View.GONE);

                            // Auto zoom is turned off for the refresh so that re-rating does not
                            // move the camera. updateLocation only starts the request; its answer
                            // restores the saved setting once the stations are drawn.
                            autoZoom = false;
                            updateLocation(map.getCameraPosition().target.latitude, map.getCameraPosition().target.longitude);

                            Toasty.success(getApplicationContext(), getText(R.string.rating_submitted), Toast.LENGTH_LONG, true).show();
                        }
                    });
                } catch (Exception e) {
                    progressBar.setVisibility(View.GONE);
                    Toasty.error(getApplicationContext(), getText(R.string.rating_submit_error), Toast.LENGTH_LONG, true).show();
                }
            }
        } else {
            progressBar.setVisibility(View.GONE);

            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setTitle(R.string.connection_error)
                    .setIcon(R.drawable.ic_action_error)
                    .setMessage(R.string.no_internet)
                    .setCancelable(false)
                    .setNegativeButton(R.string.close,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert11 = builder1.create();
            alert11.show();
        }
    }

    /**
     * Returns "" for a missing key, so a parser reading a dataset never saved gets empty input
     * rather than null.
     */
    private String getPreference(String pref){
        SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        return prefs1.getString(pref, "");
    }

    /**
     * Reverses UTF-16 units one by one. The Base64 inputs here are ASCII, so no surrogate pair is
     * split.
     */
    private static String reverseString(String source) {
        int i, len = source.length();
        StringBuilder dest = new StringBuilder(len);

        for (i = (len - 1); i >= 0; i--)
            dest.append(source.charAt(i));

        return dest.toString();
    }

    /**
     * Routes drawer item clicks to handleMenuItem. Returning true marks the item as selected.
     */
    private void setupNavigation(NavigationView navigationView) {
        // This method will trigger on item Click of navigation menu
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {

                    // This method will trigger on item Click of navigation menu
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        handleMenuItem(menuItem);
                        return true;
                    }
                });
    }

    /**
     * Registers a location listener when at least one location permission is granted and returns
     * silently otherwise. loadPreferences and onResume call it when follow_me is on.
     */
    private void startLocationUpdates() {
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // Check if the ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION permissions are granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }else {
            // onCreate and onResume both start updates, so the listener registered before is
            // removed first and only one stays registered.
            stopLocationUpdates();
            // The listener only recentres the camera on each update and keeps the zoom; it does
            // not download. It dereferences map, which is set in onMapReady.
            locationListener = new LocationListener() {

                @Override
                public void onLocationChanged(Location location) {
                    // Move the map to the updated location
                    map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };

            // Register for location updates; GPS needs the fine permission, so with only the
            // coarse one the network provider is used.
            String provider = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            // Minimum time 0 ms and minimum distance 10 m: every reading at least 10 m from the
            // last one reaches the listener.
            locationManager.requestLocationUpdates(provider, 0, 10, locationListener);

        }
    }

    /**
     * Removes the listener if one was ever registered. The reference is kept afterwards, so later
     * calls remove it again.
     */
    private void stopLocationUpdates() {
        if (locationListener != null) {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * Plain Base64 decoding without the reversal that decodeBase64 applies. The bytes become a
     * String in the default charset.
     */
    private static String base64Decode(String base64EncodedString) {
        byte[] decodedBytes = Base64.decode(base64EncodedString.getBytes(), Base64.DEFAULT);
        return new String(decodedBytes);
    }

    /**
     * Stores a raw response under a constant key: "DATASET" goes to "dataset", "CHARTS" to
     * "charts" and any other type to "individual". Each new response overwrites the previous one,
     * so only the latest of each kind is kept. Exceptions are swallowed silently.
     */
    private void saveResponseByType(String response, String type){
        SharedPreferences mainvalue= PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        SharedPreferences.Editor editor = mainvalue.edit();
        try {

            String sharedPrefName;

            if (type.equals("DATASET")) {
                sharedPrefName = "dataset";
            } else if (type.equals("CHARTS")){
                sharedPrefName = "charts";
            } else {
                sharedPrefName = "individual";
            }


            editor.putString(sharedPrefName, response);
            editor.apply();
        } catch (Exception e) {
        }
    }



    /**
     * Shows a single-choice list of fuel types with the current one checked. Picking a different
     * type saves it as "ftype" and downloads again at mapCenter. Picking the same type only closes
     * the dialog. It resets failedDialogCount, so the next offline attempt shows its dialog.
     */
    public void showFuelTypeDialog() {
        SharedPreferences cyprus3 = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        final SharedPreferences.Editor editor = cyprus3.edit();

        failedDialogCount=0;

        int checkedItem=0;

        // Code "n" for n from 1 to 6 checks item n - 1. Any other number, such as "8", checks
        // nothing (-1). A non-numeric code throws NumberFormatException.
        int tempInt = Integer.parseInt(fuelType2);
        switch (tempInt){
            case 1:
                checkedItem=0;
                break;
            case 2:
                checkedItem=1;
                break;
            case 3:
                checkedItem=2;
                break;
            case 4:
                checkedItem=3;
                break;
            case 5:
                checkedItem=4;
                break;
            case 6:
                checkedItem=5;
                break;
            default:
                checkedItem = -1;
        }

        // Building a dialog which contains a single choice list
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getText(R.string.select_ftype));
        builder.setSingleChoiceItems(R.array.fuelTypes, checkedItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // List position i stores code i + 1: picking the third item (i = 2) saves "3". The
                // download uses mapCenter, which must be set by then.
                switch (i) {
                    case 0:
                        if(!fuelType2.equals("1")){
                            fuelType2="1";
                            editor.putString("ftype", "1");
                            editor.apply();
                            updateLocation(mapCenter.latitude, mapCenter.longitude);
                        }
                        break;
                    case 1:
                        if(!fuelType2.equals("2")){
                            fuelType2="2";
                            editor.putString("ftype", "2");
                            editor.apply();
                            updateLocation(mapCenter.latitude, mapCenter.longitude);
                        }
                        break;
                    case 2:
                        if(!fuelType2.equals("3")){
                            fuelType2="3";
                            editor.putString("ftype", "3");
                            editor.apply();
                            updateLocation(mapCenter.latitude, mapCenter.longitude);
                        }
                        break;
                    case 3:
                        if(!fuelType2.equals("4")){
                            fuelType2="4";
                            editor.putString("ftype", "4");
                            editor.apply();
                            updateLocation(mapCenter.latitude, mapCenter.longitude);
                        }
                        break;
                    case 4:
                        if(!fuelType2.equals("5")){
                            fuelType2="5";
                            editor.putString("ftype", "5");
                            editor.apply();
                            updateLocation(mapCenter.latitude, mapCenter.longitude);
                        }
                        break;
                    case 5:
                        if(!fuelType2.equals("6")){
                            fuelType2="6";
                            editor.putString("ftype", "6");
                            editor.apply();
                            updateLocation(mapCenter.latitude, mapCenter.longitude);
                        }
                        break;
                }
                // Dismisses through the field, which is assigned below before the dialog is shown
                // and can be clicked.
                alertDialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    //Update location
    public void updateLocation(double lat, double lon) {
        // Keeps the last two download points in preferences, records the new point in latitude and
        // longitude, and requests the dataset for it with the current fuel type and brand filter.
        // On success the body is saved as "dataset" and loadStations redraws the map. Offline, a
        // dialog offers a redraw of the saved dataset instead, shown only on every fifth
        // consecutive attempt.
        SharedPreferences cyprus123 = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        SharedPreferences.Editor lastValues = cyprus123.edit();
        // Shifts latest into previous only when previous differs from latest in both coordinates
        // and the new point differs from latest in both. Example: on the first call all are empty,
        // so nothing shifts. Then A and B give previous A and latest B, and a later C gives
        // previous B. A new point sharing either coordinate text with latest leaves previous
        // unchanged.
        if (!cyprus123.getString("previousLat", "").equals(cyprus123.getString("latestLat", "")) && !cyprus123.getString("previousLon", "").equals(cyprus123.getString("latestLon", "")) && !cyprus123.getString("latestLat", "").equals(String.valueOf(lat)) && !cyprus123.getString("latestLon", "").equals(String.valueOf(lon))){
            if(!cyprus123.getString("latestLat", "").equals("") && !cyprus123.getString("latestLon", "").equals("")) {
                lastValues.putString("previousLat", cyprus123.getString("latestLat", "")); //value to store
                lastValues.putString("previousLon", cyprus123.getString("latestLon", "")); //value to store
            }else {
                // Reached only when latest is empty but previous is not, so previous restarts at
                // the new point.
                lastValues.putString("previousLat", String.valueOf(lat)); //value to store
                lastValues.putString("previousLon", String.valueOf(lon)); //value to store
            }
        }
        // latest is overwritten on every call, whatever happened above.
        lastValues.putString("latestLat", String.valueOf(lat)); //value to store
        lastValues.putString("latestLon", String.valueOf(lon)); //value to store
        lastValues.apply();
        latitude=lat;
        longitude=lon;

        if (isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            AsyncHttpClient client = new AsyncHttpClient();
            try {
                // Query parameters: "lat", "long", fuel code "f", brand list "b", constant "d=30"
                // and "p=0", then the build fingerprint, installer and signature gathered in
                // onCreate. The brand list is appended as is, including its ", " separators.
                client.get(buildApiUrl("=4CZp9mck5WY9YXZk9DcoBnLhRXYk9Fdld2") + appVersion + "-" + Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID) + "&lat=" + lat + "&long=" + lon + "&f=" + fuelType2 + "&b=" + brands + "&d=30&p=0&dSig=" + chartsGuid + "&iLoc=" + installerSource + "&apkSig=" + apkSignature, new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        Toasty.error(getApplicationContext(), getText(R.string.download_error), Toast.LENGTH_LONG, true).show();
                        progressBar.setVisibility(View.GONE);
                        // Restores the stored auto-zoom setting on failure too, so a temporary
                        // false set by a caller does not stick.
                        autoZoom = cyprus123.getBoolean("autozoom", true);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        String str = new String(response);

                        // Saved before drawing, because loadStations reads the dataset back from
                        // preferences rather than taking it as an argument.
                        saveResponseByType(str, "DATASET");

                        loadStations();
                        // A reload that was started with auto zoom off (after a rating) puts the
                        // saved setting back.
                        autoZoom = cyprus123.getBoolean("autozoom", true);

                        // The notice for fuel type "8" appears once per session. It shows while
                        // depaNoticeShown is false, and depaNoticeShown is then set true.
                        if(fuelType2.equals("8") && !depaNoticeShown){
                            Toasty.info(getApplicationContext(), getText(R.string.depa_notice), Toast.LENGTH_LONG, true).show();
                            depaNoticeShown = true;
                        }

                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.GROUP_ID, fuelType2);
                        // Logs the fuel code as the group id of an analytics join-group event
                        // after each successful download.
                        analytics.logEvent(FirebaseAnalytics.Event.JOIN_GROUP, bundle);
                    }

                });
                // The progress bar stays visible until the download finishes
                return;
            } catch (Exception e) {
                // A request that cannot even start shows the download error and falls through to
                // hide the progress bar.
                Toasty.error(getApplicationContext(), getText(R.string.download_error), Toast.LENGTH_LONG, true).show();
            }
        } else {
            String errMsg ="";
            // When the date of the last successful download is known, the offline message appends
            // it.
            if(!cyprus123.getString("lastDownloaded", "").equals("")){
                errMsg = getText(R.string.no_internet_long)+" "+cyprus123.getString("lastDownloaded", "");
            }else{
                errMsg = ""+getText(R.string.no_internet);
            }
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setTitle(R.string.connection_error)
                    .setIcon(R.drawable.ic_action_error)
                    .setMessage(errMsg)
                    .setCancelable(false)
                    .setNegativeButton(R.string.close,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // Closing the dialog redraws the map from the dataset saved
                                    // earlier, so the last downloaded prices stay visible offline.
                                    loadStations();
                                }
                            });
            AlertDialog alert11 = builder1.create();

            // Shows the dialog when the count is 0, suppresses it at counts 1 to 4, and wraps back
            // at 5. On consecutive offline calls it therefore appears on the 1st, 6th, 11th and so
            // on. isNetworkAvailable resets the count whenever it finds a connection.
            if(failedDialogCount==5){
                failedDialogCount=0;
            }

            if(failedDialogCount==0) {
                alert11.show();
            }

            failedDialogCount+=1;
        }
        // Reached only when no request was started. A started request returns early and leaves the
        // bar to its callbacks or to loadStations.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Reports whether an active network is connected or connecting. As a side effect, a connection
     * resets failedDialogCount, so the next offline streak starts with a dialog. Any exception
     * yields false.
     */
    public boolean isNetworkAvailable() {
        boolean isConnected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
                if (isConnected) {
                    failedDialogCount = 0;
                }
            }
        }catch (Exception e){

        }
        return isConnected;
    }

    /**
     * Returns false only when an active network exists and is not Wi-Fi. With no active network,
     * getActiveNetworkInfo returns null, the call throws inside the try, and the method returns
     * true. The caller here checks isNetworkAvailable first.
     */
    public boolean isWifiConnected(){
        boolean isConnected = true;
        try{
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if(cm.getActiveNetworkInfo().getType() != ConnectivityManager.TYPE_WIFI){
                isConnected = false;
            }
        }catch (Exception e){

        }

        return isConnected;
    }

    /**
     * Fits the camera to the stations with the highest price. Each entry is "lat,lon"; the first
     * sets all four limits and later ones widen them. Example: "35.10,33.30" and "35.20,33.40"
     * give the box from 35.10,33.30 to 35.20,33.40.
     */
    public void zoomToDearest(){
        double minLat=0,maxLat=0,minLon=0,maxLon=0;
        int count=0;
        for (String stationName : individualNames) {
            String[] separated = stationName.split(",");

            if (count==0) {
                minLat = Double.parseDouble(separated[0]);
                maxLat = Double.parseDouble(separated[0]);
                minLon = Double.parseDouble(separated[1]);
                maxLon = Double.parseDouble(separated[1]);
                count=1;
            }else {
                if (Double.parseDouble(separated[0]) < minLat) {
                    minLat = Double.parseDouble(separated[0]);
                }
                if (Double.parseDouble(separated[0]) > maxLat) {
                    maxLat = Double.parseDouble(separated[0]);
                }
                if (Double.parseDouble(separated[1]) < minLon) {
                    minLon = Double.parseDouble(separated[1]);
                }
                if (Double.parseDouble(separated[1]) > maxLon) {
                    maxLon = Double.parseDouble(separated[1]);
                }
            }
        }

        LatLngBounds MAP = null;
        // A single station gives a zero-size box, so it is widened by 0.004 degrees each way:
        // 35.1,33.3 becomes 35.096,33.296 to 35.104,33.304. With an empty list every limit stays 0
        // and the box is the point 0,0.
        if(individualNames.size() == 1){
            MAP = new LatLngBounds(
                    new LatLng(minLat-0.004, minLon-0.004), new LatLng(maxLat+0.004, maxLon+0.004));
        }else {
            MAP = new LatLngBounds(
                    new LatLng(minLat, minLon), new LatLng(maxLat, maxLon));
        }

        // newLatLngBounds with 70 px padding picks the largest zoom at which the box fits inside
        // the padded view.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(MAP, 70));
    }

    /**
     * Same bounding-box fit as zoomToDearest, applied to brandNames. Entries must use the same
     * "lat,lon" prefix, and the same single-point widening applies.
     */
    public void zoomToCheapest(){
        // Logs the list at verbose level under the tag "cheap" before fitting.
        Log.v("cheap", String.valueOf(brandNames));
        double minLat=0,maxLat=0,minLon=0,maxLon=0;
        int count=0;
        for (String stationName : brandNames) {
            String[] separated = stationName.split(",");

            if (count==0) {
                minLat = Double.parseDouble(separated[0]);
                maxLat = Double.parseDouble(separated[0]);
                minLon = Double.parseDouble(separated[1]);
                maxLon = Double.parseDouble(separated[1]);
                count=1;
            }else {
                if (Double.parseDouble(separated[0]) < minLat) {
                    minLat = Double.parseDouble(separated[0]);
                }
                if (Double.parseDouble(separated[0]) > maxLat) {
                    maxLat = Double.parseDouble(separated[0]);
                }
                if (Double.parseDouble(separated[1]) < minLon) {
                    minLon = Double.parseDouble(separated[1]);
                }
                if (Double.parseDouble(separated[1]) > maxLon) {
                    maxLon = Double.parseDouble(separated[1]);
                }
            }
        }

        LatLngBounds MAP = null;
        if(brandNames.size() == 1){
            MAP = new LatLngBounds(
                    new LatLng(minLat-0.004, minLon-0.004), new LatLng(maxLat+0.004, maxLon+0.004));
        }else {
            MAP = new LatLngBounds(
                    new LatLng(minLat, minLon), new LatLng(maxLat, maxLon));
        }

        map.moveCamera(CameraUpdateFactory.newLatLngBounds(MAP, 70));
    }

    /**
     * Requests the user's existing rating for a station. The answer goes to a separate response
     * handler together with the station id, owner name and logo index. Without a network only the
     * connection dialog appears.
     */
    public void loadRatingDetail(final String guid, final String n, final String rate) {
        if (isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);

            AsyncHttpClient client = new AsyncHttpClient();
            try {
                client.get(buildApiUrl("kl2byRmbh1DRJR2PwhGcuUGdhJ3") + "-" + Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID) + "&sGUID=" + guid, new MainActivity$RatingDetailHandler(this, guid, n, rate));
            } catch (Exception e) {
                progressBar.setVisibility(View.GONE);
                Toasty.error(getApplicationContext(), getText(R.string.rating_delete_error), Toast.LENGTH_LONG, true).show();
            }
        } else {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setTitle(R.string.connection_error)
                    .setIcon(R.drawable.ic_action_error)
                    .setMessage(R.string.no_internet)
                    .setCancelable(false)
                    .setNegativeButton(R.string.close,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert11 = builder1.create();
            alert11.show();
        }
    }

    /**
     * Redraws everything from the saved "dataset" XML. The first pass collects the min, average
     * and max of all ft prices. If any exist, a second pass builds one StationDetails per gs
     * element, draws its marker and tracks the box of drawn stations, which becomes allowedBounds
     * and may move the camera. Without prices it clears the statistics and shows a no-stations
     * dialog. It needs map, menu and stationSlideUp set.
     */
    public void loadStations() {
        // clear removes every marker, including the default-location marker, which is added back
        // just below.
        map.clear();
        // The panel belongs to a marker that has just been removed, so it is closed.
        if (stationSlideUp.isVisible()) {
            stationSlideUp.hide();
        }
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = prefs.edit();

        String testText = getPreference("dataset");
        String defaultLatitude = prefs.getString("defaultLat", "");
        String defaultLongtitude = prefs.getString("defaultLon", "");

        // The default-location marker is the only one with a title. The marker click handler uses
        // that title to tell it apart from price markers, and zIndex 100 keeps it above them.
        if (!defaultLatitude.equals("") && !defaultLongtitude.equals("")) {
            map.addMarker(new MarkerOptions()
                    .position(new LatLng(Double.parseDouble(defaultLatitude), Double.parseDouble(defaultLongtitude)))
                    .title("\u0397 \u03a0\u03c1\u03bf\u03b5\u03c0\u03b9\u03bb\u03b5\u03b3\u03bc\u03ad\u03bd\u03b7 \u03a4\u03bf\u03c0\u03bf\u03b8\u03b5\u03c3\u03af\u03b1 \u03c3\u03b1\u03c2")
                    .zIndex(100.0F)
                    .icon(BitmapDescriptorFactory.defaultMarker(195.0F)));
        }


        try {
            XmlPullParserFactory pullParserFactory;
            pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();
            parser.setInput(new StringReader(testText));
            // Any redraw hides the zoom-in prompt; the next camera idle decides again whether to
            // show it.
            final TextView readyText = (TextView) findViewById(R.id.readytext);
            readyText.setVisibility(View.INVISIBLE);

            // gss turns 1 at the first gs tag and is never cleared, so every ft tag after it
            // counts toward the statistics.
            int gss = 0;
            int brand3Count = 0;
            double oilPrice = 0;
            double priceSum = 0;
            int villages = 0;
            Boolean gsc = false;
            Boolean check1 = true;
            // The list menu item is enabled below only when the dataset holds prices.
            MenuItem item12 = this.menu.findItem(R.id.action_tolist);
            int eventType = parser.getEventType();
            // First pass: price statistics

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName = "";
                tagName = parser.getName();

                if (eventType == XmlPullParser.START_TAG) {
                    if (tagName.equalsIgnoreCase("gs") == true) {
                        gss = 1;
                    } else if (tagName.equalsIgnoreCase("ft") == true) {
                        if (gss == 1) {
                            // A missing "pr" attribute makes parseDouble throw, and the whole
                            // redraw ends in the catch.
                            oilPrice = Double.parseDouble(parser.getAttributeValue(null, "pr"));
                            priceSum = priceSum + oilPrice;
                            villages = villages + 1;
                            // The first price sets both limits. After that min <= max, so no price
                            // can be both below min and above max, and one else-if chain is
                            // enough. Example: 1.30, 1.25 and 1.40 give min 1.25 and max 1.40.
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
                        // brand3Count counts br tags with id "3". A br without an id attribute
                        // throws here.
                        brand3Count++;
                    }
                }

                eventType = parser.next();
            }
            int outSiders;
            if (villages > 0) {
                item12.setEnabled(true);
                listButtonImage.setVisibility(View.VISIBLE);
                gsc = false;
                brandNames.clear();
                individualNames.clear();
                // Example: prices 1.30, 1.25 and 1.40 sum to 3.95 over 3, so the average 1.31667
                // is shown as "1.317" by the %.3f format.
                avgPrice = priceSum / villages;
                // Locale.US keeps '.' as the separator in these labels whatever the default locale
                // is.
                maxPriceNumber.setText(String.format(Locale.US,"%.3f",maxPrice));
                avgPriceNumber.setText(String.format(Locale.US,"%.3f",avgPrice));
                minPriceNumber.setText(String.format(Locale.US,"%.3f",minPrice));
                minPriceLabel.setVisibility(View.VISIBLE);
                maxPriceLabel.setVisibility(View.VISIBLE);
                avgPriceLabel.setVisibility(View.VISIBLE);
                // infoText shows the number of counted prices, not the number of drawn markers.
                infoText.setText(String.format(Locale.US,"%d",villages));

                // One layout is inflated for the whole pass and reconfigured for each station
                // before it is rendered to a bitmap. Any view property set for one station stays
                // for the next unless that station sets it again.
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

                // Starts the second pass over the same text with the same parser.
                parser.setInput(new StringReader(testText));
                eventType = parser.getEventType();
                // The StationDetails being filled. A fresh one is created at each gs end tag, so
                // each marker's tag keeps its own object.
                StationDetails jamesstation = new StationDetails();
                MarkerOptions mark;
                Marker thismarker;

                double maxLatitude = 0, minLatitude = 0, maxLongtitude = 0, minLongtitude = 0;
                // check1 is reused here: false now means no drawn station has set the bounds yet.
                check1 = false;

                int iterations = 0;
                outSiders = 0;

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String tagName = "";
                    tagName = parser.getName();

                    if (eventType == XmlPullParser.START_TAG) {
                        // The root gss element carries the two messages and the data date. The
                        // date is saved as "lastDownloaded" for the offline dialog.
                        if (tagName.equalsIgnoreCase("gss") == true) {
                            message = parser.getAttributeValue(null, "msg");
                            promoMessage = parser.getAttributeValue(null, "msg2");
                            editor.putString("lastDownloaded", parser.getAttributeValue(null, "qdate"));
                            editor.apply();
                        }
                        if (tagName.equalsIgnoreCase("gs") == true) {
                            jamesstation.setCountyName(parser.getAttributeValue(null, "dd"));
                            jamesstation.setDistrictId(parser.getAttributeValue(null, "ddid"));
                            jamesstation.setCityName(parser.getAttributeValue(null, "mun"));
                            jamesstation.setCountryName(parser.getAttributeValue(null, "cnt"));
                            jamesstation.setStationId(parser.getAttributeValue(null, "id"));
                            jamesstation.setGuid(parser.getAttributeValue(null, "guid"));
                            jamesstation.getCityName();
                            jamesstation.getCountyName();

                            // gsc marks that a gs element has begun; the child tags below are read
                            // only while it is true.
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
                                // An h24 value of "0" means not open all day; any other value
                                // means open. A missing attribute throws.
                                jamesstation.setOpen24h(parser.getAttributeValue(null, "h24").equals("0") ? false : true);
                            }
                        } else if (tagName.equalsIgnoreCase("ow") == true) {
                            if (gsc == true) {
                                // Uses the system configuration's language, not the default locale
                                // set in onCreate. Any language other than "el" gets
                                // transliterated text.
                                if (!Resources.getSystem().getConfiguration().locale.getLanguage().equals("el")) {
                                    jamesstation.setOwner(transliterateGreek(parser.nextText()));
                                } else {
                                    jamesstation.setOwner(parser.nextText());
                                }
                            }
                        } else if (tagName.equalsIgnoreCase("br") == true) {
                            // The brand id is taken even outside a station. It selects the logo
                            // drawable "l" + id below.
                            jamesstation.setBrandId(parser.getAttributeValue(null, "id"));
                            if (gsc == true) {
                                jamesstation.setBrandName(parser.nextText());
                                // One long brand name is shortened to a two-letter form before any
                                // transliteration.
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
                                    jamesstation.setStreetName(transliterateGreek(parser.nextText()));
                                } else {
                                    jamesstation.setStreetName(parser.nextText());
                                }
                            }
                        } else if (tagName.equalsIgnoreCase("ft") == true) {
                            if (gsc == true) {
                                // ft supplies the price text, its date and a chart key ("jid");
                                // its inner text is the fuel name.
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
                                    // Example: "cw;ss" sets the car-wash and ss flags. Unknown
                                    // codes are ignored, and an empty text sets nothing.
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
                            // A station is drawn only when it has a latitude and an accuracy other
                            // than "ZERO_RESULTS". Others count as outsiders for the
                            // extra-stations button.
                            if (!jamesstation.getLatitude().equals("") && !jamesstation.getAccuracy().equals("ZERO_RESULTS")) {
                                gsc = false;
                                View accuracyIndicator2 = (ImageView) markerLayout.findViewById(R.id.marker_brand_logo);
                                // Drawables are looked up by full name at run time, so a missing
                                // name gives id 0 instead of a build error.
                                accuracyIndicator.setBackgroundResource(jamesstation.getAccuracy().equals("ROOFTOP") ? getResources().getIdentifier("com.zenlanor.fuelcy:drawable/marker_pin_fine", null, null) : getResources().getIdentifier("com.zenlanor.fuelcy:drawable/marker_pin_coarse", null, null));
                                // Whole-id match: favourites "12;5;" become ";12;5;", which
                                // contains ";5;" but not ";2;". Station 2 is therefore not
                                // mistaken for 12.
                                if ((";" + favorites).contains(";" + jamesstation.getId() + ";")) {
                                    markerIndicator.setBackgroundResource(getResources().getIdentifier("com.zenlanor.fuelcy:drawable/marker_favorite" , null, null));
                                    jamesstation.setFavorite(true);
                                } else {
                                    int markerResource = 0;
                                    if (nightStyleApplied) {
                                        accuracyIndicator2.setAlpha(0.85f);
                                        markerResource = getResources().getIdentifier("com.zenlanor.fuelcy:drawable/marker_normal_night" , null, null);
                                    } else {
                                        accuracyIndicator2.setAlpha(1f);
                                        markerResource = getResources().getIdentifier("com.zenlanor.fuelcy:drawable/marker_normal" , null, null);
                                    }
                                    markerIndicator.setBackgroundResource(markerResource);
                                }

                                // Bounds of the drawn stations, where the first one sets all four
                                // limits. As with prices, once min <= max one else-if per axis is
                                // enough.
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
                                // A brand id with no drawable "l<id>" falls back to "l0".
                                // logoIndex records "0" so the panel shows the same fallback logo.
                                fuelResource = getResources().getIdentifier("com.zenlanor.fuelcy:drawable/l" + jamesstation.getBrandId(), null, null);
                                jamesstation.setLogoIndex(jamesstation.getBrandId());
                                if (fuelResource == 0) {
                                    fuelResource = getResources().getIdentifier("com.zenlanor.fuelcy:drawable/l" + 0, null, null);
                                    jamesstation.setLogoIndex("0");
                                }
                                // Exact equality works here because minPrice and maxPrice were
                                // parsed from the same "pr" texts in the first pass.
                                if (Double.parseDouble(jamesstation.getPrice()) == minPrice.doubleValue()) {
                                    brandNames.add(new String(jamesstation.getLatitude() + "," + jamesstation.getLongitude()));
                                }
                                if (Double.parseDouble(jamesstation.getPrice()) == maxPrice.doubleValue()) {
                                    individualNames.add(new String(jamesstation.getLatitude() + "," + jamesstation.getLongitude()));
                                }
                                // The colour bands span 15% of the price range at each end.
                                // Example: min 1.20 and max 1.40 give a 0.03 band, so prices above
                                // 1.37 are red, prices below 1.23 green, and the rest blue. When
                                // every price is equal the range is 0 and all markers are blue.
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
                                // Empty phone numbers become "0", which the panel reads as no
                                // number.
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
                                // The rating bar shows only with more than two ratings. Its width
                                // is the average of the three scores divided by 5, times 42 dp for
                                // large markers or 28 dp for small ones. Example: scores 4, 5 and
                                // 3 average 4, which gives 22.4, rounded to 22 dp.
                                if (Integer.parseInt(jamesstation.getRatingCount()) > 2) {
                                    ratingIndicator.setVisibility(View.VISIBLE);
                                    ratingIndicatorForeground.setVisibility(View.VISIBLE);

                                    ViewGroup.LayoutParams params = ratingIndicatorForeground.getLayoutParams();
                                    Resources r = getResources();
                                    float ratingAverage = (Float.parseFloat(jamesstation.getRating1()) + Float.parseFloat(jamesstation.getRating2()) + Float.parseFloat(jamesstation.getRating3())) / 3.0f;
                                    float px = !smallMarkers ? Math.round((ratingAverage / 5.0f) * 42) : Math.round((ratingAverage / 5.0f) * 28);
                                    // applyDimension converts dp to pixels for the display
                                    // density, so 22 dp at density 2 becomes 44 px.
                                    int selectedPx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, r.getDisplayMetrics()));
                                    params.width = selectedPx;
                                } else {
                                    ratingIndicator.setVisibility(View.GONE);
                                    ratingIndicatorForeground.setVisibility(View.GONE);
                                }

                                // The marker image is rendered from the fully prepared layout
                                thismarker = map.addMarker(mark.icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(this, markerLayout))));
                                // The tag is what the click handler reads back as this station's
                                // details.
                                thismarker.setTag(jamesstation);
                            } else {
                                // Stations without usable coordinates are counted here and
                                // reported by the extra-stations button.
                                outSiders++;
                            }
                            iterations++;

                            jamesstation = new StationDetails();
                        }
                    }
                    // Set on every parser event with an identical handler. Each call replaces the
                    // previous one, so only one listener is active. It returns true, so the map
                    // skips its default marker behaviour.
                    map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker thismarker) {
                            // Price markers have no title; the titled default-location marker
                            // takes the else branch.
                            if (thismarker.getTitle() == null) {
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

                                    // Removes the previous station's cards before the new rows are
                                    // added.
                                    detailsLayout.removeAllViews();

                                    // Ratings appear with more than two votes; otherwise a
                                    // placeholder layout replaces them.
                                    if (Integer.parseInt(station.getRatingCount()) > 2) {
                                        ratingNoLayout.setVisibility(View.GONE);
                                        ratingYesLayout.setVisibility(View.VISIBLE);
                                        ratingYesLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Toasty.info(getApplicationContext(), getText(R.string.rating_stdev_notice), LENGTH_LONG, true).show();
                                            }
                                        });
                                        ratingBar1.setRating(Float.parseFloat(station.getRating1()));
                                        ratingBar2.setRating(Float.parseFloat(station.getRating2()));
                                        ratingBar3.setRating(Float.parseFloat(station.getRating3()));
                                        ratingVoterCount.setText(station.getRatingCount());
                                        // Standard deviation bands: 0 to 1 is green, above 1 up to
                                        // 2 is orange, and anything else, including negatives, is
                                        // red. Example: 1.5 is orange.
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
                                    // The services row shows only for brand id "3", and only when
                                    // the station has at least one service flag. Each icon below
                                    // is still set on its own.
                                    if (station.hasAb() || station.hasAcs() || station.hasCarWash() || station.hasDhl() || station.hasIlc() || station.hasSs() || station.hasPl()){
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
                                    // logoIndex was set during parsing to an id known to have a
                                    // drawable.
                                    int logoImage = getResources().getIdentifier("com.zenlanor.fuelcy:drawable/l" + station.getLogoIndex(), null, null);
                                    brandLogo.setImageResource(logoImage);

                                    fuelCategory.setText(station.getFuelName());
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
                                    // and the second keeps characters 11 up to 3 before the end,
                                    // past the separator. For a 19-character value that is
                                    // characters 0–9 and then 11–15. A value shorter than 14
                                    // characters throws, and the error ends in the catch below.
                                    addDetailRow(R.drawable.ic_action_paste, R.color.sheet_card, station.getPriceUpdate().substring(0, station.getPriceUpdate().length() - 9) + "\n" + station.getPriceUpdate().substring(11, station.getPriceUpdate().length() - 3), getText(R.string.priceUpdate_key).toString(), 0);
                                    fuelLastUpdate.setText(station.getPriceUpdate().substring(0, station.getPriceUpdate().length() - 9) + "\n" + station.getPriceUpdate().substring(11, station.getPriceUpdate().length() - 3));
                                    // Kept whole for updateChart, which needs the full date and
                                    // time text.
                                    lastDate = station.getPriceUpdate();
                                    fuelPrice.setTextColor(station.getPriceColor());
                                    fuelPrice.setText(station.getPrice() + " €");
                                    // CEILING rounds up to two decimals, so 1.31667 becomes
                                    // "1.32". Both prices are rounded this way before they are
                                    // compared. The default locale is en_US (set in onCreate), so
                                    // the output uses '.' and parses back with parseDouble.
                                    DecimalFormat df = new DecimalFormat("#.##");
                                    df.setRoundingMode(RoundingMode.CEILING);
                                    String avrg = df.format(avgPrice);
                                    int col = 0;
                                    String approximate = df.format(Double.parseDouble(station.getPrice()));
                                    if (Double.parseDouble(approximate) > Double.parseDouble(avrg)) {
                                        // The difference is shown in cents. 1.32 - 1.25 formats as
                                        // "0.07", substring(2) leaves "07", and the regex strips
                                        // leading zeros to give "7". A difference of 0.10 gives
                                        // "10".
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
                                    // Keeps this station's price text for updateChart.
                                    fuelType = station.getPrice();
                                    fuelOwner.setText(station.getOwner());
                                    fuelOwner.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                    fuelOwner.setMarqueeRepeatLimit(-1);
                                    fuelOwner.setSingleLine(true);
                                    fuelOwner.setSelected(true);
                                    fuelAddress.setText(station.getStreetName());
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
                                    // Range is skipped for fuel codes "4" and "5" and for
                                    // non-positive settings. Otherwise litres = budget / price,
                                    // then km = litres / consumption * 100. Example: 30 / 1.50 =
                                    // 20 L, and 20 / 7 * 100 = 285.7 Km.
                                    if (!(consumption > 0) || !(budgetAmount > 0) || (fuelType2.equals("4") || fuelType2.equals("5"))) {
                                        addDetailRow(R.drawable.ic_range, R.color.sheet_card_disabled, getText(R.string.not_available).toString(), getText(R.string.range).toString() + " " + df2.format(budgetAmount) + "€", 7);
                                    } else {
                                        double litrage = (budgetAmount / Double.parseDouble(station.getPrice()) / consumption) * 100;
                                        addDetailRow(R.drawable.ic_range, R.color.sheet_card, df2.format(litrage) + " Km", getText(R.string.range).toString() + " " + df2.format(budgetAmount) + "€", 7);
                                    }
                                    // Cost of the configured litres: 40 L at 1.50 gives 60.00 €.
                                    if (distance > 0) {
                                        double litrage2 = (distance * Double.parseDouble(station.getPrice()));
                                        addDetailRow(R.drawable.ic_liters, R.color.sheet_card, String.format("%.2f", litrage2) + " €", getText(R.string.litres).toString() + " " + df2.format(distance) + "lt", 6);
                                    } else {
                                        addDetailRow(R.drawable.ic_liters, R.color.sheet_card_disabled, getText(R.string.not_available).toString(), getText(R.string.litres).toString() + " " + df2.format(distance) + "lt", 6);
                                    }
                                    // The distance rows need a position: the device location or,
                                    // failing that, a stored default location.
                                    if (currentLocation == null && (prefs.getString("defaultLat", "").equals("") || prefs.getString("defaultLon", "").equals(""))) {
                                        addDetailRow(R.drawable.ic_car, R.color.sheet_card_disabled, getText(R.string.not_available).toString(), getText(R.string.estimate).toString(), 3);
                                        addDetailRow(R.drawable.ic_cash_multiple, R.color.sheet_card_disabled, getText(R.string.not_available).toString(), getText(R.string.surcharge).toString(), 4);
                                        addDetailRow(R.drawable.ic_arrow_right, R.color.sheet_card_disabled, getText(R.string.not_available).toString(), getText(R.string.totalprice).toString() + " " + df2.format(budgetAmount) + "€", 5);
                                    } else {
                                        // The default location is copied into currentLocation and
                                        // stays there for later calls, including the list screen's
                                        // distance.
                                        if (currentLocation == null && !prefs.getString("defaultLat", "").equals("") && !prefs.getString("defaultLon", "").equals("")) {
                                            currentLocation = new LatLng(Double.parseDouble(prefs.getString("defaultLat", "")), Double.parseDouble(prefs.getString("defaultLon", "")));
                                        }
                                        // computeDistanceBetween gives metres. Dividing by 1000 and
                                        // multiplying by 1.2 turns straight-line distance into a
                                        // rough road estimate, for example 10000 m becomes 12 Km.
                                        addDetailRow(R.drawable.ic_car, R.color.sheet_card, df2.format(SphericalUtil.computeDistanceBetween(currentLocation, thismarker.getPosition()) / 1000 * 1.2) + " Km", getText(R.string.estimate).toString(), 3);
                                        kmFromStation.setText(df2.format(SphericalUtil.computeDistanceBetween(currentLocation, thismarker.getPosition()) / 1000 * 1.2) + " Km");
                                        kmFromStationTitle.setText(getText(R.string.estimate));
                                        // The surcharge is not estimated when the user is 50 km or
                                        // more from the centre of the latest download, or for fuel
                                        // codes "4" and "5".
                                        if (!(consumption > 0) || !(budgetAmount > 0) || (fuelType2.equals("4") || fuelType2.equals("5")) || (SphericalUtil.computeDistanceBetween(currentLocation, new LatLng(latitude, longitude)) / 1000) >= 50) {
                                            addDetailRow(R.drawable.ic_cash_multiple, R.color.sheet_card_disabled, getText(R.string.not_available).toString(), getText(R.string.surcharge).toString(), 4);
                                            addDetailRow(R.drawable.ic_arrow_right, R.color.sheet_card_disabled, getText(R.string.not_available).toString(), getText(R.string.totalprice).toString() + " " + df2.format(budgetAmount) + "€", 5);
                                        } else {
                                            // Uses straight-line km without the 1.2 factor. The
                                            // surcharge is the round-trip fuel cost; litrage1
                                            // reduces to surcharge / price, the litres burned;
                                            // total = budget / (litres bought - litres burned).
                                            // Example: 5 km at 7 L/100 km and 1.50 €/L gives 1.05
                                            // € and 0.7 L. With 30 € that is 30 / (20 - 0.7) =
                                            // 1.554 € per litre.
                                            double predictedSurchargeValue = calculateCost(SphericalUtil.computeDistanceBetween(currentLocation, thismarker.getPosition()) / 1000, Double.parseDouble(station.getPrice()));
                                            double litrage1 = (budgetAmount / Double.parseDouble(station.getPrice())) * predictedSurchargeValue / budgetAmount;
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

                                    // These four values feed the logo long-press toast set up in
                                    // onCreate.
                                    stationId = station.getId();
                                    prefectureName = station.getCountyName();
                                    stationAddress = station.getCityName();
                                    stationAddress2 = station.getStreetName();
                                    // The street-view image is fetched only when online, and only
                                    // on Wi-Fi or when cellular use is allowed. On cellular
                                    // without permission, a placeholder shows until the user
                                    // closes it once, and that choice is stored.
                                    if (isNetworkAvailable()) {
                                        if (!station.getPhotoId().equals("")) {
                                            if (isWifiConnected() || streetViewCellular) {
                                                contentLayout.setVisibility(View.VISIBLE);
                                                shareButton.setVisibility(View.VISIBLE);
                                                statusText.setVisibility(View.GONE);
                                                primaryButton.setVisibility(View.GONE);
                                                noStreetViewText.setVisibility(View.GONE);
                                                // The image URL is the decoded base plus the photo
                                                // id and ".jpg". Picasso's memory and network caches
                                                // are both bypassed.
                                                Picasso.with(getApplicationContext()).load(MainActivity.buildApiUrl("=8Sa2N2") + station.getPhotoId() + ".jpg").memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(backgroundImage);
                                            } else {
                                                contentLayout.setVisibility(View.GONE);
                                                shareButton.setVisibility(View.GONE);
                                                if (!prefs.getBoolean("streetview_placeholder_closed", false)) {
                                                    statusText.setVisibility(View.VISIBLE);
                                                    noStreetViewText.setVisibility(View.GONE);
                                                    statusText.setText(R.string.streetview_mode_placeholder);
                                                    primaryButton.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        } else {
                                            // An empty photo id shows the no-street-view text
                                            // instead.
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

                                    // The listeners are set again for every opened station so they
                                    // capture this station. The first click downloads; later
                                    // clicks only toggle, until the flags reset when the panel
                                    // hides.
                                    priceListButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!isIndividualLoaded) {
                                                downloadIndividual(station.getGuid());
                                            } else {
                                                priceListExpander.toggle();
                                            }
                                        }
                                    });
                                    chartsButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!chartsLoaded) {
                                                downloadCharts(station.getGuid(), station.getChartKey());
                                            } else {
                                                chartsExpandable.toggle();
                                            }
                                        }
                                    });
                                    rateButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            loadRatingDetail(station.getGuid(), station.getOwner(), station.getLogoIndex());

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
                                                // Example: removing 5 from favourites "12;5;" goes
                                                // from ";12;5;" to ";12;" and then to "12;".
                                                // Removing 12 instead leaves "5;".
                                                favorites = (";" + favorites).replace(";" + station.getId() + ";", ";").substring(1);
                                                editor.putString("favorites", favorites);
                                                editor.apply();
                                                Toasty.success(getApplicationContext(), getText(R.string.action_remove_favorite_done), LENGTH_LONG, true).show();
                                                // autoZoom is turned off around the reload so the
                                                // camera does not jump to the station bounds when a
                                                // favourite toggles. It is restored after
                                                // stationSlideUp.show().
                                                previousValue = autoZoom;
                                                autoZoom = false;
                                                loadStations();
                                                favoriteButton2.setImageResource(R.drawable.ic_heart);
                                            } else {
                                                // split drops the trailing empty piece, so "12;5;"
                                                // counts 2 and an empty string counts 1. Adding
                                                // stops once 20 ids are stored.
                                                if (favorites.split(";").length >= 20) {
                                                    Toasty.warning(getApplicationContext(), getText(R.string.favorites_many), LENGTH_LONG, true).show();
                                                    return;
                                                }
                                                favorites = favorites + station.getId() + ";";
                                                editor.putString("favorites", favorites);
                                                editor.apply();
                                                Toasty.success(getApplicationContext(), getText(R.string.action_add_favorite_done), LENGTH_LONG, true).show();
                                                previousValue = autoZoom;
                                                autoZoom = false;
                                                loadStations();
                                                favoriteButton2.setImageResource(R.drawable.ic_heart_red);
                                            }
                                            // loadStations hid the panel, so it is shown again for
                                            // the same station.
                                            stationSlideUp.show();
                                            autoZoom = previousValue;


                                        }
                                    });
                                    reportButton.setOnClickListener(new View.OnClickListener() {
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
                                                            // The correction screen gets the drawn-stations box
                                                            // and mode 1 with this station's id. The
                                                            // extra-stations button uses mode 0 with an empty
                                                            // id.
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
                                    wrongPriceButton.setOnClickListener(new View.OnClickListener() {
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
                                                            // Opens an external price web page in the browser
                                                            // after the user confirms.
                                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://mobile.eservices.cyprus.gov.cy/mcit_ccpr/PBL_MCIT_PetroleumPrices"));
                                                            startActivity(intent);

                                                        }
                                                    });
                                            AlertDialog OffBrstAlrt = builder.create();
                                            OffBrstAlrt.show();
                                        }
                                    });

                                    streetViewButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The street-view URI is limited to the Google Maps
                                            // app package, so only that app can handle it.
                                            Uri uri = Uri.parse("google.streetview:cbll=" + Double.parseDouble(station.getLatitude()) + ","
                                                    + Double.parseDouble(station.getLongitude()));
                                            // Create a new intent to view the location in street view
                                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                            // Make the Intent explicit by setting the Google Maps package
                                            i.setPackage("com.google.android.apps.maps");
                                            startActivity(i);
                                        }
                                    });

                                    // Tapping the preview asks for confirmation before opening the
                                    // same street-view intent as the button.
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
                                    stationSlideUp.show();

                                } catch (Exception e) {
                                    // A field that fails to parse, such as a price date shorter
                                    // than 14 characters, stops the filling here before the panel
                                    // is shown.
                                    Toasty.warning(getApplicationContext(), "Error Number: " + e.getStackTrace()[0].getLineNumber() + e.toString(), LENGTH_LONG, true).show();
                                }
                            } else {
                                // The default-location marker only shows an info toast and zooms
                                // to 13 on it.
                                Toasty.info(getApplicationContext(), getText(R.string.default_location_marker), LENGTH_LONG, true).show();

                                CameraPosition cameraPosition = new CameraPosition.Builder().target(thismarker.getPosition()).zoom(13.0F).build();
                                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                            }

                            return true;
                        }
                    });

                    eventType = parser.next();
                }
                // With more than one drawn station, the box of the drawn stations is used as is.
                if (iterations - outSiders > 1) {
                    allowedBounds = new LatLngBounds(
                            new LatLng(minLatitude, minLongtitude),       // South west corner
                            new LatLng(maxLatitude, maxLongtitude));      // North east corner
                } else if (iterations - outSiders == 1) {
                    // One station gives a zero-size box, widened by 0.01 degrees each way:
                    // 35.1,33.3 becomes 35.09,33.29 to 35.11,33.31.
                    double offset = 0.01;
                    allowedBounds = new LatLngBounds(
                            new LatLng(minLatitude-offset, minLongtitude-offset),       // South west corner
                            new LatLng(maxLatitude+offset, maxLongtitude+offset));      // North east corner
                }
                // With no station drawn, the bounds, the centre and the camera stay as they were.
                if (iterations - outSiders > 0) {
                    // The new centre becomes the download point for a fuel-type change.
                    mapCenter = allowedBounds.getCenter();
                    // SET BOUNDS
                    if (autoZoom || loadCount == 0) {
                        // Runs when autoZoom is on or on the first successful load, whatever
                        // autoZoom says. The padding is 110 px.
                        map.animateCamera(CameraUpdateFactory.newLatLngBounds(allowedBounds, 110));
                    }
                }
            } else {

                // No prices: disable the list action and clear the statistics labels.
                additionalButton.setVisibility(View.INVISIBLE);
                item12.setEnabled(false);
                listButtonImage.setVisibility(View.GONE);
                maxPriceNumber.setText("");
                minPriceNumber.setText("");
                avgPriceNumber.setText("");
                maxPriceLabel.setVisibility(View.GONE);
                minPriceLabel.setVisibility(View.GONE);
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
                // Zeroed so that the extra-stations button hides below.
                outSiders = 0;
            }
            // The extra-stations button reports stations without usable coordinates, with a
            // singular or plural label.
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
            // Incremented only when parsing and drawing finished without an exception.
            loadCount++;
            // The very first loaded dataset only records "firstDownload"; later loads may show the
            // promo or the message.
            if (!prefs.getString("firstDownload" , "").equals("")) {

                showPromoOrMessage();
            } else {
                editor.putString("firstDownload", "1");
                editor.apply();

            }

            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            Toasty.warning(getApplicationContext(), "Error Number: " + e.getStackTrace()[0].getLineNumber() + e.toString(), LENGTH_LONG, true).show();
        }
    }

    /**
     * Stores the map and sets it up from the settings, then centres the camera. With GPS ignored
     * and a default location stored, it uses that location; otherwise it uses the best last known
     * location at zoom 12. Either way it starts a download if updates are enabled. followMode is
     * set afterwards, and applyMapSettings runs unless viewedIntro is stored as false.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        map = googleMap;
        // A 400 px top padding moves the map's centre and controls down by that amount.
        map.setPadding(0, 400, 0, 0);
        lastLocation = getBestLocation();
        // The my-location layer is enabled only when both permissions are granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }
        map.getUiSettings().setZoomControlsEnabled(false);
        // Same mapping as applyMapSettings: "1" normal, "2" hybrid, "3" terrain.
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
        // tz is the device offset, such as "+0200", which gives "GMT+0200" below.
        String tz = smf.format(now);

        if (nightMode) {
            SunriseSunsetCalculator st = new SunriseSunsetCalculator(new com.luckycatlabs.sunrisesunset.dto.Location("35.159680", "33.353533"), "GMT" + tz);
            Calendar sunrise = st.getOfficialSunriseCalendarForDate(Calendar.getInstance());
            Calendar sunset = st.getOfficialSunsetCalendarForDate(Calendar.getInstance());
            // If it's after sunset or before sunrise, use nightmode:
            if (Calendar.getInstance().getTimeInMillis() <= sunset.getTimeInMillis()
                    && Calendar.getInstance().getTimeInMillis() >= sunrise.getTimeInMillis()) {
            } else {

                map.setMapStyle(MapStyleOptions.loadRawResourceStyle(getApplicationContext(), R.raw.map_night));
            }
        } else {
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(getApplicationContext(), R.raw.map_default));
        }

        // Set map center:
        try {
            // Even when GPS is ignored, currentLocation is filled from the last known location, so
            // distances can still be shown.
            if (ignoreGps) {
                if (lastLocation != null) {
                    currentLocation = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                }

                if (!prefs.getString("defaultLat", "").equals("") && !prefs.getString("defaultLon", "").equals("")) {
                    LatLng defaultLocation = new LatLng(Double.parseDouble(prefs.getString("defaultLat", "")),
                            Double.parseDouble(prefs.getString("defaultLon", "")));
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLocation, 12F));
                    if (updateEnabled) {
                        updateLocation(defaultLocation.latitude, defaultLocation.longitude);
                    }
                } else if (lastLocation != null) {
                    currentLocation = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 12F));
                    if (updateEnabled) {
                        updateLocation(currentLocation.latitude, currentLocation.longitude);
                    }
                }
            } else {
                if (lastLocation != null) {
                    currentLocation = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 12F));
                    if (updateEnabled) {
                        updateLocation(currentLocation.latitude, currentLocation.longitude);
                    }
                }
            }
        } catch (Exception e) {
            // Failures here, such as an unparsable default coordinate, are only logged.
            Log.d("Exception", e.toString());
        }
        // From now on loadPreferences may download at the camera target instead of only reapplying
        // settings.
        followMode = true;

        // Defaults to true, so the settings apply when the key was never written.
        if (prefs.getBoolean("viewedIntro", true)) {
            applyMapSettings();
        }

    }

    /**
     * Handles drawer items and always closes the drawers at the end. Refresh downloads at the
     * camera target. The list and rating screens get the viewport and stations-box corners, so
     * visibleBounds and allowedBounds must be set. Settings open only when Play services are
     * available. Disclaimer, FAQ and privacy pick a web page or a local screen by system language.
     */
    public void handleMenuItem(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.action_refresh:
                updateLocation(map.getCameraPosition().target.latitude, map.getCameraPosition().target.longitude);
                break;
            case R.id.action_tolist:
                // The progress bar is shown before the list starts; onResume hides it when the
                // user returns.
                progressBar.setVisibility(View.VISIBLE);
                intent = new Intent();
                intent.setClass(this, stationList.class);
                intent.putExtra("viewportNElat", visibleBounds.northeast.latitude);
                intent.putExtra("viewportNElon", visibleBounds.northeast.longitude);
                intent.putExtra("viewportSWlat", visibleBounds.southwest.latitude);
                intent.putExtra("viewportSWlon", visibleBounds.southwest.longitude);
                intent.putExtra("stationsviewportNElat", allowedBounds.northeast.latitude);
                intent.putExtra("stationsviewportNElon", allowedBounds.northeast.longitude);
                intent.putExtra("stationsviewportSWlat", allowedBounds.southwest.latitude);
                intent.putExtra("stationsviewportSWlon", allowedBounds.southwest.longitude);
                if (currentLocation != null) {
                    // Distance in km from the user to the centre of the latest download.
                    intent.putExtra("distance", SphericalUtil.computeDistanceBetween(currentLocation, new LatLng(latitude, longitude)) / 1000.0);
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
                if (!Resources.getSystem().getConfiguration().locale.getLanguage().equals("el")) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://fuelcy.cy/privacy-policy-en/"));
                    startActivity(intent);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://fuelcy.cy/privacy-policy-cy/"));
                    startActivity(intent);
                }
                break;
        }
        drawerLayout.closeDrawers();
    }

    /**
     * Round-trip fuel cost to a station: the distance twice, times litres per km, times the price.
     * Example: 10 km at 7 L/100 km and 1.50 €/L gives 2 × 10 × 0.07 × 1.50 = 2.10 €.
     */
    public Double calculateCost(double distanceKm, double price) {
        return 2 * distanceKm * (consumption / 100) * price;
    }

    /**
     * Builds the price-list buttons from the saved "individual" XML. A first pass counts pr tags
     * to size an array. A second pass stores one "price;date;name;type;premium" string per fuel
     * element, and each string becomes a button coloured by fuel type. Finally it computes the
     * opened height and toggles the list.
     */
    public void loadPriceList() {
        progressBar.setVisibility(View.VISIBLE);
        String myget = getPreference("individual");
        priceButtons.removeAllViews();
        priceListExpander.removeAllViews();

        int maxStringCount = 0;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlpp = factory.newPullParser();
            // Turns true at the first fuel tag and stays true, so every pr after it is counted.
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
            // One slot per counted pr, written at each fuel end tag. The two counts agree when
            // each fuel element holds exactly one pr.
            String[] myFuelstore = new String[maxStringCount];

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
                            // Cut with the same offsets as the panel date but joined by a space.
                            // For a 19-character value that is characters 0–9, a space, then
                            // characters 11–15.
                            theitem_date = xmlpp.nextText();
                            // Εισαγωγή κενού διαστήματος ανάμεσα στην ημερομηνία και ώρα:
                            theitem_date = theitem_date.substring(0, theitem_date.length() - 9) + " " + theitem_date.substring(11, theitem_date.length() - 3);
                            // The date reaches the stored entry below through brandFilter.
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
                        // Fields are joined by ';', so a ';' inside any of them would shift the
                        // split indexes read below.
                        myFuelstore[myIteration] = theitem_pr + ";" + brandFilter + ";" + theitem + ";" + theitem_fuel_type + ";" + theitem_isPremium;
                        myIteration = myIteration + 1;
                        fueltypeflag = false;
                    }
                }
                eventType = xmlpp.next();
            }

            for (int q = 0; q < maxStringCount; q++) {
                // Index 0 is the price, 1 the date, 2 the name and 3 the fuel type. The premium
                // flag at index 4 is not read here.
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
                // Codes "1" to "6" and "8" get their own colours, and any other code gets the
                // default. The label shares the background colour.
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
            // priceButtons is one view reused for every station. It was removed with the
            // expander's other children above, so it has no parent when it is added again.
            priceListExpander.addView(priceButtons);
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            Toasty.warning(getApplicationContext(), "Error Number: " + e.getStackTrace()[0].getLineNumber() + e.toString(), Toast.LENGTH_LONG, true).show();
        }

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = Math.round(displayMetrics.widthPixels / displayMetrics.density);
        float scale = getResources().getDisplayMetrics().density;
        float pixels = 120;
        int sensibleRow2DpColumns = 170;
        int pixelsPerRow = width / sensibleRow2DpColumns;
        // Buttons per row = width in dp / 170, and each row is 120 dp high. Example: a 411 dp
        // screen gives 2 per row, so 5 buttons need 3 rows, 360 dp, or 945 px at density 2.625.
        int rows = (int) Math.ceil((double) priceButtons.getFlexItemCount() / pixelsPerRow);
        expandedPricelistHeight = (int) (rows * pixels * scale + 0.5f);
        priceListExpander.toggle();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed ()
    {
        // While stationSlideUp is visible, back only hides it and does not count toward
        // exiting.
        if (stationSlideUp.isVisible ())
            stationSlideUp.hide ();
        else
        {
            // A second back press within two seconds leaves the app
            if (MainActivity.lastUpdateTime + 2000 > System.currentTimeMillis ())
                finishAffinity ();
            else
                Toasty.info (getApplicationContext (), getText (R.string.press_exit), Toast.LENGTH_SHORT, true)
                        .show ();
            // Updated on every press outside the panel, including the one that exits.
            MainActivity.lastUpdateTime = System.currentTimeMillis ();
        }
    }

    /**
     * Draws the price history from the saved "charts" JSON: "data" entries with "d" in seconds and
     * "p" as price text, plus an "addcur" flag. A point is added only when the price changes, and
     * the line is drawn stepped. The axis limits cover both the history and the area's min and
     * max, and dashed lines mark the area min, average and max. The chart section opens even when
     * drawing fails.
     */
    public void updateChart() {
        progressBar.setVisibility(View.VISIBLE);
        String response = getPreference("charts");

        chartInfoLayout.removeAllViews();
        chartsExpandable.removeAllViews();
        try {
            View inflatedLayout= getLayoutInflater().inflate(R.layout.chart_layout, null);
            LineChart lineChart = (LineChart) inflatedLayout.findViewById(R.id.chart);
            lineChart.setNoDataText(getString(R.string.no_chart_data));
            lineChart.setNoDataTextColor(Color.parseColor("#000000"));
            try {
                double min = 0, max = 0;
                JSONObject jsonObject1 = new JSONObject(response);
                JSONArray jsonArray = jsonObject1.getJSONArray("data");
                String addcur = jsonObject1.getString("addcur");
                ArrayList<Entry> entries = new ArrayList<>();
                String oldPrice = "";
                long firstEntry = 0;
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (i == 0) {
                            // x values are seconds since the first entry, because raw epoch
                            // seconds do not fit a float's 24-bit precision to the second.
                            firstEntry = Long.parseLong(jsonObject.getString("d"));
                            min = Double.parseDouble(jsonObject.getString("p"));
                            max = Double.parseDouble(jsonObject.getString("p"));
                        }
                        // A point is added only when the price text changes: 1.30, 1.30, 1.32 give
                        // two points, at the first and third dates.
                        if (!oldPrice.equals(jsonObject.getString("p"))) {
                            entries.add(new Entry(jsonObject.getLong("d") - firstEntry, Float.parseFloat(jsonObject.getString("p"))));
                            oldPrice = jsonObject.getString("p");
                        }
                        if (min > Double.parseDouble(jsonObject.getString("p")))
                            min = Double.parseDouble(jsonObject.getString("p"));
                        if (max < Double.parseDouble(jsonObject.getString("p")))
                            max = Double.parseDouble(jsonObject.getString("p"));
                    }

                    // When "addcur" is "true", the station's current price is appended at its
                    // price date, unless it equals the last history price.
                    if (addcur.equals("true") && !oldPrice.equals(fuelType) && !oldPrice.equals("")) {
                        // Seconds since the epoch, matching the "d" values so the subtraction
                        // below gives the same x scale.
                        long lastDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(this.lastDate).getTime() / 1000);
                        entries.add(new Entry(lastDate - firstEntry, Float.parseFloat(fuelType)));
                        if (min == 0 && max == 0) {
                            min = Double.parseDouble(fuelType);
                            max = Double.parseDouble(fuelType);
                        } else {
                            if (min > Double.parseDouble(fuelType))
                                min = Double.parseDouble(fuelType);
                            if (max < Double.parseDouble(fuelType))
                                max = Double.parseDouble(fuelType);
                        }
                    }
                    LineDataSet dataSet = new LineDataSet(entries, "\u03a4\u03b9\u03bc\u03ae \u03a0\u03c1\u03b1\u03c4\u03b7\u03c1\u03af\u03bf\u03c5");
                    dataSet.setColor(Color.parseColor("#03C2FF"));
                    dataSet.setValueTextColor(Color.parseColor("#000000"));
                    dataSet.setValueTextSize(10f);
                    dataSet.setLineWidth(3f);
                    dataSet.setValueFormatter(new PriceFormatter());
                    dataSet.setCircleColor(Color.parseColor("#03C2FF"));

                    LegendEntry areaLegendMin = new LegendEntry(this.getString(R.string.area_min), Legend.LegendForm.LINE, 10f, 3f, null, Color.parseColor("#008000"));
                    LegendEntry areaLegendAvg = new LegendEntry(this.getString(R.string.area_avg), Legend.LegendForm.LINE, 10f, 3f, null, Color.parseColor("#4242f7"));
                    LegendEntry areaLegendMax = new LegendEntry(this.getString(R.string.area_max), Legend.LegendForm.LINE, 10f, 3f, null, Color.parseColor("#e00000"));

                    Legend l = lineChart.getLegend();
                    l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
                    l.setCustom(new LegendEntry[] { areaLegendMin, areaLegendAvg, areaLegendMax });
                    dataSet.setMode(LineDataSet.Mode.STEPPED);

                    final YAxis yAxisLeft = lineChart.getAxisLeft();
                    final YAxis yAxisRight = lineChart.getAxisRight();
                    yAxisLeft.setDrawLimitLinesBehindData(true);
                    DecimalFormat df = new DecimalFormat("#.##");
                    // FLOOR is used for the lower limit and CEILING for the upper: a min of 1.2345
                    // gives 1.23 and a max of 1.4567 gives 1.46. Each axis end takes the wider of
                    // the history value and the area value.
                    df.setRoundingMode(RoundingMode.FLOOR);
                    DecimalFormat dC = new DecimalFormat("#.##");
                    dC.setRoundingMode(RoundingMode.CEILING);

                    if (Double.parseDouble(df.format(min)) < Double.parseDouble(df.format(minPrice)))
                        yAxisLeft.setAxisMinimum(Float.parseFloat(df.format(min)));
                    else
                        yAxisLeft.setAxisMinimum(Float.parseFloat(df.format(minPrice)));
                    if (Double.parseDouble(dC.format(max)) > Double.parseDouble(dC.format(maxPrice)))
                        yAxisLeft.setAxisMaximum(Float.parseFloat(dC.format(max)));
                    else
                        yAxisLeft.setAxisMaximum(Float.parseFloat(dC.format(maxPrice)));

                    if (Double.parseDouble(df.format(min)) < Double.parseDouble(df.format(minPrice)))
                        yAxisRight.setAxisMinimum(Float.parseFloat(df.format(min)));
                    else
                        yAxisRight.setAxisMinimum(Float.parseFloat(df.format(minPrice)));
                    if (Double.parseDouble(dC.format(max)) > Double.parseDouble(dC.format(maxPrice)))
                        yAxisRight.setAxisMaximum(Float.parseFloat(dC.format(max)));
                    else
                        yAxisRight.setAxisMaximum(Float.parseFloat(dC.format(maxPrice)));

                    // The limit lines use the area statistics from the last loadStations pass, so
                    // maxPrice must be set by then.
                    LimitLine ll = new LimitLine(maxPrice.floatValue());
                    ll.setLineWidth(1f);
                    ll.enableDashedLine(20f, 10f, 0f);
                    ll.setLineColor(Color.parseColor("#e00000"));
                    yAxisLeft.addLimitLine(ll);

                    ll = new LimitLine(minPrice.floatValue());
                    ll.setLineWidth(1f);
                    ll.enableDashedLine(20f, 10f, 0f);
                    ll.setLineColor(Color.parseColor("#008000"));
                    yAxisLeft.addLimitLine(ll);

                    ll = new LimitLine(avgPrice.floatValue());
                    ll.setLineWidth(1f);
                    ll.enableDashedLine(20f, 10f, 0f);
                    ll.setLineColor(Color.parseColor("#4242f7"));
                    yAxisLeft.addLimitLine(ll);

                    LineData lineData = new LineData(dataSet);
                    XAxis xAxis = lineChart.getXAxis();
                    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                    final long finalFirstEntry = firstEntry;
                    xAxis.setValueFormatter(new ValueFormatter() {
                        private final SimpleDateFormat mFormat = new SimpleDateFormat("d MMM", Resources.getSystem().getConfiguration().locale);

                        @Override
                        public String getFormattedValue(float value) {
                            Date date = new Date();
                            // x is seconds after the first entry. Adding the base and multiplying
                            // by 1000 gives milliseconds for Date.
                            date.setTime((finalFirstEntry + (long) value) * 1000);
                            return mFormat.format(date);
                        }
                    });

                    lineChart.getDescription().setEnabled(false);
                    lineChart.setData(lineData);
                    lineChart.setAutoScaleMinMaxEnabled(true);
                    lineChart.getLegend().setWordWrapEnabled(true);
                    lineChart.setHardwareAccelerationEnabled(true);
                    lineChart.notifyDataSetChanged();
                    lineChart.invalidate();
                }

                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                int width = displayMetrics.widthPixels;
                // The chart spans the full width in pixels and 300 dp in height.
                int height = (int) (300 * displayMetrics.density);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
                lineChart.setLayoutParams(lp);

                chartsExpandable.addView(inflatedLayout);
            } catch (Exception e0) {
                progressBar.setVisibility(View.GONE);
                Toasty.warning(getApplicationContext(), "Error Number: " + e0.getStackTrace()[0].getLineNumber() + " " + e0.toString(), Toast.LENGTH_LONG, true).show();
            }
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            Toasty.warning(getApplicationContext(), "Error Number: " + e.getStackTrace()[0].getLineNumber()+e.toString(), Toast.LENGTH_LONG, true).show();
        }
        // Opens the section if it is closed, even when drawing failed.
        if (!chartsExpandable.isExpanded())
            chartsExpandable.toggle();
        progressBar.setVisibility(View.GONE);
    }


    /**
     * Resets the default locale to en_US after a configuration change, because formatted numbers
     * elsewhere are parsed back expecting '.'. An open chart is then redrawn.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Locale.setDefault(new Locale("en", "US"));
        if (chartsExpandable.isExpanded())
            updateChart();
    }

    /**
     * Builds the screen in this order: a one-time file cleanup, the intro launch check, the
     * holiday snow animation, view lookups and listeners, run counting and the rating prompt,
     * install and signature details, and the slide-up panel and expanders. It ends with
     * getMapAsync and loadPreferences. super.onCreate is called only after the date check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences sharedPrefs = getSharedPreferences("google_maps_bug_20200423", MODE_PRIVATE);
        // Deletes a cached map file named ZoomTables.data once. A flag in a separate preferences
        // file keeps it from running again.
        if(!sharedPrefs.contains("fixed")) {
            File zoomTables = new File(getFilesDir(), "ZoomTables.data");
            zoomTables.delete();
            sharedPrefs.edit().putBoolean("fixed", true).apply();
        }

        // Reads preferences on a background thread but starts the intro on the UI thread. On first
        // start it also clears "firstStart" and the stored brand filter.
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

            // December uses this year and the next, and January uses last year and this one, so
            // the window around the new year is built from the right years.
            if (month == Calendar.DECEMBER) {
                nextNewYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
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
                String date = formatter.format(new Date());
                Date startDate = formatter.parse(dateInString);
                Date endDate = formatter.parse(dateInString2);
                Date mDate = formatter.parse(date);
                // Both window ends and today are parsed at midnight and compared strictly, so both
                // end days fall outside the window.
                isListOpen = mDate.after(startDate) && mDate.before(endDate);

            }
        } catch (Exception e) {
            Toasty.warning(getApplicationContext(), e.toString(), Toast.LENGTH_LONG, true).show();
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.leftDrawer);
        menu = navigationView.getMenu();
        setupNavigation(navigationView);

        // The en_US default locale makes String.format and DecimalFormat write '.' decimals, which
        // parseDouble on formatted values depends on.
        Locale aLocale = new Locale("en", "US");
        Locale.setDefault(aLocale);

        this.progressBar = findViewById(R.id.progressBar1);
        this.progressBar.setVisibility(View.GONE);
        priceListButton = findViewById(R.id.expandPricelistButton);
        chartsButton = findViewById(R.id.expandChartsButton);
        rateButton = findViewById(R.id.rate_button);
        directionsButton2 = findViewById(R.id.directions_button);
        favoriteButton2 = findViewById(R.id.favorites_button);
        reportButton = findViewById(R.id.report_button);
        wrongPriceButton = findViewById(R.id.wrong_price_button);
        streetViewButton = findViewById(R.id.streetview_button);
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
                Toasty.info(getApplicationContext(), getText(R.string.streetview_notice), Toast.LENGTH_LONG, true).show();
            }
        });
        contentLayout = findViewById(R.id.PanoLayout);
        backgroundImage = findViewById(R.id.streetviewMain);
        this.analytics = FirebaseAnalytics.getInstance(this);

        if (isListOpen) {
            SnowFlakesLayout snowFlakesLayout = findViewById(R.id.snowflakelayout);
            snowFlakesLayout.init();
            snowFlakesLayout.setWholeAnimateTiming(3000000); // set whole animate timing.
            snowFlakesLayout.setAnimateDuration(10000); // set every icon's animate duration.
            snowFlakesLayout.setGenerateSnowTiming(300); // set generate the icon in period.
            snowFlakesLayout.setImageResourceID(R.drawable.snow_flakes_pic); // set the image resource.
            snowFlakesLayout.setRandomSnowSizeRange(40, 1);
            snowFlakesLayout.setEnableRandomCurving(true); // set the random curving of the moving snows
            snowFlakesLayout.setEnableAlphaFade(true); // set the alpha fade of the moving snows
            snowFlakesLayout.startSnowing(); // and now start the animation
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
               // Shows the details of the station last opened in the panel; nothing happens before
               // one has been opened.
               if (stationId!=null&&prefectureName!=null&&stationAddress!=null) {
                   Toasty.info(getApplicationContext(), "(" + stationId + ") - " + stationAddress2 + ", " + stationAddress + ", ΝΟΜΟΣ " + prefectureName, Toast.LENGTH_LONG, true).show();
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
        // Counted before showRateDialog and before any promo check, both of which read the new
        // value.
        editor.putInt("TimesRun", TimesRun + 1);
        editor.apply();
        hasRated = prefs.getBoolean("hasrated", false);
        showRateDialog();
        chartsGuid = Build.FINGERPRINT;
        try {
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
            // With several signers, the loop keeps only the last digest. "SHA" is the standard
            // algorithm name for SHA-1.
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
        priceListExpander = findViewById(R.id.expandPricelistLayout);
        chartsExpandable = findViewById(R.id.expandChartsLayout);
        LinearLayout chartLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.chart_layout, null);
        View slideView = findViewById(R.id.slideView);
        // Listens to the slide-up panel: the wrong-price button is disabled for fuel type "8",
        // and hiding the panel collapses the sections and scrolls back to the top
        class PanelStateListener implements SlideUp.Listener.Visibility, SlideUp.Listener.Slide {

            public void onVisibilityChanged(int newstate) {
                if (newstate == View.GONE) {
                    priceListExpander.collapse();
                    chartsExpandable.collapse();
                    scrollView.scrollTo(0, 0);
                    // Cleared so the next opened station downloads its own price list and history.
                    isIndividualLoaded = false;
                    chartsLoaded = false;
                }
            }

            public void onSlide(float offset) {
                // Runs while the panel moves and disables the wrong-price button for fuel code
                // "8".
                if (fuelType2.equals("8")) {
                    wrongPriceButton.setEnabled(false);
                } else {
                    wrongPriceButton.setEnabled(true);
                }
            }
        }
        // The panel starts hidden at the bottom, and the listener collapses its sections whenever
        // it hides.
        stationSlideUp = new SlideUpBuilder(slideView)
                .withStartState(SlideUp.State.HIDDEN)
                .withStartGravity(Gravity.BOTTOM)
                .withListeners(new PanelStateListener()).build();

        // On opening, the price-list button swaps to the collapse icon. The scroll view then moves
        // to the bottom after layout, through post, so the opened list is in view.
        priceListExpander.setListener(new ExpandableLayoutListenerAdapter() {
            @Override
            public void onOpened() {
                // expanded
                priceListButton.setCompoundDrawablesWithIntrinsicBounds(getApplicationContext().getResources().getDrawable(R.drawable.ic_pricetag), null, getApplicationContext().getResources().getDrawable(R.drawable.collapse), null);
                // Overrides the height with the value loadPriceList computed for the current
                // buttons.
                priceListExpander.getLayoutParams().height = expandedPricelistHeight;
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }

            @Override
            public void onClosed() {
                // collapsed
                priceListButton.setCompoundDrawablesWithIntrinsicBounds(getApplicationContext().getResources().getDrawable(R.drawable.ic_pricetag), null, getApplicationContext().getResources().getDrawable(R.drawable.expand), null);
            }
        });
        chartsExpandable.setListener(new ExpandableLayoutListenerAdapter() {
            @Override
            public void onOpened() {
                // expanded
                chartsButton.setCompoundDrawablesWithIntrinsicBounds(getApplicationContext().getResources().getDrawable(R.drawable.ic_chart), null, getApplicationContext().getResources().getDrawable(R.drawable.collapse), null);
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }

            @Override
            public void onClosed() {
                // collapsed
                chartsButton.setCompoundDrawablesWithIntrinsicBounds(getApplicationContext().getResources().getDrawable(R.drawable.ic_chart), null, getApplicationContext().getResources().getDrawable(R.drawable.expand), null);
            }
        });

        View header = navigationView.inflateHeaderView(R.layout.nav_header);
        View pricelistLayout = inflater.inflate(R.layout.accordion_layout, null);
        // Inflated once here and reused by loadPriceList and updateChart for every station.
        priceButtons = (FlexboxLayout) getLayoutInflater().inflate(R.layout.accordion_layout, null);
        chartInfoLayout = (FlexboxLayout) getLayoutInflater().inflate(R.layout.accordion_layout, null);
        LinearLayout buttonLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.pricelist_button, null);

        mapOverlay = inflater3.inflate(R.layout.rating_layout, null);

        final TextView pricelistNumber = pricelistLayout.findViewById(R.id.pricelist_owner);
        final ImageView pricelistimage = pricelistLayout.findViewById(R.id.pricelist_logo);


        headerImage = mapOverlay.findViewById(R.id.rating_logo);
        extraStationsHint = mapOverlay.findViewById(R.id.rating_owner);

        this.listButtonImage = findViewById(R.id.toolbar_list_image);
        // The toolbar list icon starts the same station list as the drawer item, with the same
        // extras.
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
                    myIntent.putExtra("distance", SphericalUtil.computeDistanceBetween(currentLocation, new LatLng(latitude, longitude)) / 1000.0);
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

        // Opens the correction screen in mode 0 for the whole drawn-stations box.
        additionalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent();
                myIntent.setClass(MainActivity.this, Corrections.class);
                myIntent.putExtra("rectNElat", allowedBounds.northeast.latitude);
                myIntent.putExtra("rectNElng", allowedBounds.northeast.longitude);
                myIntent.putExtra("rectSWlat", allowedBounds.southwest.latitude);
                myIntent.putExtra("rectSWlng", allowedBounds.southwest.longitude);
                myIntent.putExtra("correctMode", 0);
                myIntent.putExtra("stationid", "");
                startActivity(myIntent);

            }
        });


        this.maxPriceNumber = this.findViewById(R.id.maxpricenumber);
        this.minPriceNumber = this.findViewById(R.id.mopricenumber);
        this.minPriceLabel = this.findViewById(R.id.minpricenumber);
        this.maxPriceLabel = this.findViewById(R.id.maxprice);
        this.avgPriceLabel = this.findViewById(R.id.moprice);
        this.avgPriceNumber = this.findViewById(R.id.minprice);
        this.infoText = this.findViewById(R.id.stationscount);
        final LinearLayout minLayout = findViewById(R.id.minLayout);
        final LinearLayout maxLayout = findViewById(R.id.maxLayout);

        // The min and max boxes fit the camera to the cheapest and dearest stations.
        minLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomToCheapest();
            }
        });

        maxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomToDearest();
            }
        });

        primaryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                statusText.setVisibility(View.GONE);
                primaryButton.setVisibility(View.GONE);
                // Stored so the street-view placeholder stays closed for later stations and
                // launches.
                editor.putBoolean("streetview_placeholder_closed", true);
                editor.apply();
            }
        });

        ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

        try {
            // appVersion goes into every request URL; if the lookup fails it stays null.
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            Toasty.warning(getApplicationContext(), "Error Number: " + e.getStackTrace()[0].getLineNumber() + e.toString(), Toast.LENGTH_LONG, true).show();
        }
        // Runs last, after every view that applyMapSettings uses is bound.
        loadPreferences();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLocationUpdates();
    }
    /**
     * Location updates stop when the screen pauses or is destroyed; onResume restarts them if
     * follow_me is on.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopLocationUpdates();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only this activity's location permission request is handled; other codes are ignored.
        if (requestCode == PERMISSION_ACCESS_COARSE_LOCATION) {
            // Only the first result is checked, and the fine permission is then confirmed before
            // the location is read.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    // Centres on the best last known location at zoom 12 and downloads there if
                    // updates are enabled.
                    lastLocation = getBestLocation();
                    if (lastLocation != null) {
                        currentLocation = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 12));
                        if (updateEnabled) {
                            updateLocation(currentLocation.latitude, currentLocation.longitude);
                        }
                    }
                    map.setMyLocationEnabled(true);
                }
            }
        }
    }
    /**
     * Reapplies settings that other screens may have changed. It reloads favourites, toggles
     * screen-on and follow-me, and fetches the location after the intro. It then handles flags
     * other screens left in the application object. Finally it compares each stored setting with
     * its field and downloads again at the camera target when anything affecting prices changed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Locale.setDefault(new Locale("en", "US"));
        loadFavorites();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        if (sharedPref.getBoolean("always_on", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (sharedPref.getBoolean("follow_me", false)) {
            startLocationUpdates();
        } else {
            stopLocationUpdates();
        }
        // Right after the intro, with both permissions granted, it downloads at the best last
        // known location or explains that none is available.
        if (((Global) getApplication()).getIntroDone() && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
            lastLocation = getBestLocation();
            if (lastLocation != null) {
                currentLocation = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                updateLocation(lastLocation.getLatitude(), lastLocation.getLongitude());
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.location_unavailable)
                        .setIcon(R.drawable.ic_action_about)
                        .setMessage(R.string.location_unavailable_message)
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
        } else if (sharedPref.getBoolean("viewedIntro", false) && ((Global) getApplication()).getIntroDone()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.location_unavailable)
                    .setIcon(R.drawable.ic_action_about)
                    .setMessage(R.string.location_unavailable_message)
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
        ((Global) getApplication()).setIntroDone(false);
        ((Global) getApplication()).setLoading(false);
        // Hidden here as well, which ends the bar shown before the station list started.
        progressBar.setVisibility(View.GONE);
        Boolean firsttime = (((Global) getApplication()).getDataLoaded());
        Boolean updatemap = (((Global) getApplication()).getMapReady());
        String position = ((Global) getApplication()).getLastDataset();
        // Another screen asked to focus a station: lastDataset holds "lat,lon", and the camera
        // zooms to 15 there.
        if (firsttime) {
            stationSlideUp.hideImmediately();
            String[] latlong = position.split(",");
            LatLng latLng = new LatLng(Double.parseDouble(latlong[0]), Double.parseDouble(latlong[1]));
            CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(15).build();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            ((Global) getApplication()).setDataLoaded(false);
        }
        // getMapReady is a flag another screen leaves in the application object; it is cleared
        // after the redraw.
        if (updatemap) {
            // reload the stations without zooming the camera
            Boolean trix = autoZoom;
            autoZoom = false;
            loadStations();
            autoZoom = trix;
            ((Global) getApplication()).setMapReady(false);
        }
        // Re-read from preferences after the temporary overrides above.
        autoZoom = sharedPref.getBoolean("autozoom", true);
        updateEnabled = sharedPref.getBoolean("update", true);
        // Settings are compared only once a brand set has been stored.
        if (sharedPref.getStringSet("brands", null) != null) {
            boolean update = false;
            if (!sharedPref.getString("ftype", "").equals(fuelType2)) {
                fuelType2 = sharedPref.getString("ftype", "");
                update = true;
            }
            // !stored == field parses as (!stored) == field, which is true exactly when the two
            // differ. Example: stored true and field false give false == false, so the new setting
            // is applied.
            if (!sharedPref.getBoolean("traffic", false) == trafficEnabled) {
                trafficEnabled = sharedPref.getBoolean("traffic", false);
                applyMapSettings();
            }
            // A night-mode change restyles the map and redraws the markers, whose background
            // depends on the chosen style.
            if (!sharedPref.getBoolean("night_mode", false) == nightMode) {
                nightMode = sharedPref.getBoolean("night_mode", false);
                applyMapSettings();
                boolean autoZoomFix = autoZoom;
                autoZoom = false;
                loadStations();
                autoZoom = autoZoomFix;
            }
            // Small markers use a different layout, so all markers are redrawn.
            if (!sharedPref.getBoolean("small_markers", true) == smallMarkers) {
                smallMarkers = sharedPref.getBoolean("small_markers", true);
                boolean autoZoomFix = autoZoom;
                autoZoom = false;
                loadStations();
                autoZoom = autoZoomFix;
            }
            if (!sharedPref.getBoolean("streetview_cellular", false) == streetViewCellular) {
                streetViewCellular = sharedPref.getBoolean("streetview_cellular", false);
                stationSlideUp.hideImmediately();
            }
            if (!sharedPref.getBoolean("ignore_gps", false) == ignoreGps) {
                ignoreGps = sharedPref.getBoolean("ignore_gps", false);
            }
            if (!sharedPref.getString("map", "").equals(mapType)) {
                mapType = sharedPref.getString("map", "");
                applyMapSettings();
            }
            // Adding 0 leaves the value unchanged. An empty stored text throws
            // NumberFormatException here.
            if ((Double.parseDouble(sharedPref.getString("consumption", "")) + 0) != consumption) {
                consumption = Double.parseDouble(sharedPref.getString("consumption", "")) + 0;
                update = true;
            }
            if ((Double.parseDouble(sharedPref.getString("refuel", "")) + 0) != budgetAmount) {
                budgetAmount = Double.parseDouble(sharedPref.getString("refuel", "")) + 0;
                update = true;
            }
            if ((Double.parseDouble(sharedPref.getString("litres", "")) + 0) != distance) {
                distance = Double.parseDouble(sharedPref.getString("litres", "")) + 0;
                update = true;
            }
            Set<String> set = sharedPref.getStringSet("brands", null);
            String[] array = set.toArray(new String[set.size()]);
            String selArray = Arrays.toString(array);
            // Same brand rule as loadPreferences: "[]" or a 35-character join means "0".
            if (!Arrays.toString(array).equals("[]") && Arrays.toString(array).length() != 35) {
                if (!brands.equals(selArray.substring(1, selArray.length() - 1))) {
                    update = true;
                    brands = selArray.substring(1, selArray.length() - 1);
                }
            } else {
                if (!brands.equals("0")) {
                    update = true;
                    brands = "0";
                }
            }
            lastLocation = getBestLocation();
            if (lastLocation != null) {
                currentLocation = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            }
            // Downloads only when a price-related setting changed, updates are on, and the intro
            // was not stored as unviewed.
            if (update && updateEnabled && sharedPref.getBoolean("viewedIntro", true)) {
                applyMapSettings();
                try {
                    // If the camera cannot be read, the last saved download point is used instead,
                    // or a warning appears when none is stored.
                    updateLocation(map.getCameraPosition().target.latitude, map.getCameraPosition().target.longitude);
                } catch (Exception e) {
                    if (sharedPref.getString("latestLat", "").equals("") || sharedPref.getString("latestLon", "").equals(""))
                        Toasty.warning(getApplicationContext(), getText(R.string.previous_error), Toast.LENGTH_LONG, true).show();
                    else
                        updateLocation(Double.parseDouble(sharedPref.getString("latestLat", "")), Double.parseDouble(sharedPref.getString("latestLon", "")));
                }
            }
        }
    }
}
