package com.zenlanor.fuelcy;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Menu;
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
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import helpers.MapHelper;

import maps.MapController;
import maps.MapReadyListener;

import playservices.ApiAvailability;

public class MainActivity extends AppCompatActivity implements MapReadyListener {

    private static long lastUpdateTime;

    /**
     * Reverses the input before Base64-decoding it, so callers must pass the reversed form. Both
     * the byte conversion and the resulting String use the platform default charset.
     */
    private static String decodeBase64(String str) {
        return new String(Base64.decode(reverseString(str).getBytes(), Base64.DEFAULT));
    }

    /**
     * The suffix is appended to the server argument before the whole string is reversed and
     * decoded. The suffix therefore ends up at the front of the decoded result.
     */
    public static String buildApiUrl(String baseServer) {
        return decodeBase64(baseServer + base64Decode("THBCWFl2azNZdWszWXNWV2RtOXlMNk1IYzBSSGE="));
    }

    /**
     * The context must be an Activity; any other Context fails the cast with a ClassCastException.
     */
    public static Bitmap viewToBitmap(Context context, View view) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The view is measured and laid out against the full display size, so it needs no attached
        // parent.
        view.measure(dm.widthPixels, dm.heightPixels);
        view.layout(0, 0, dm.widthPixels, dm.heightPixels);
        view.buildDrawingCache();
        // The bitmap takes the measured size, not the display size. A view measured at 0x0 makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Maps Greek letters to Latin one at a time, and a null text throws NullPointerException.
     * Theta, xi and psi become two letters, so the result can be longer than the input. For
     * example, "Θεός" becomes "Theos": Θ→TH, ε→e, accented ό→o, final ς→s.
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
        // Multi-letter targets need the String overload of replace, because the char overload can
        // only swap one char for one char.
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
        // Final sigma gets its own mapping, since it is a separate code point from the medial
        // sigma above.
        engStr = engStr.replace('\u03c2', 's');
        // Accented and dialytika vowels map to their plain Latin vowel, which drops the accent.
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
    private ImageButton listButton;
    private FlexboxLayout priceButtonsParent;
    private TextView statusText;
    private TextView infoText;
    private Button primaryButton;
    private Button additionalButton;
    private String androidId;
    private ImageButton filterButton;
    private String lastQuery;
    private ImageButton shareButton;
    private ImageButton myLocationButton;
    private ImageButton directionsButton;
    private ImageButton favoriteButton;
    private TextView avgPriceLabel;
    private ImageButton callButton;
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
    private String fuelType;
    private LocationManager locationManager;
    private String fuelType2;
    private String stationAddress;
    private FirebaseAnalytics firebaseAnalytics;
    private String stationAddress2;
    private AlertDialog activeDialog;
    private LatLng stationPosition;
    Boolean onBackground;
    private Boolean nightMode;
    MapController map;
    private Boolean autoZoom;
    private Boolean updateEnabled;
    private Boolean trafficEnabled;
    private Boolean smallMarkers;
    private Boolean streetViewCellular;
    private String favorites;
    private String appVersion;
    private Double latitude;
    private LatLngBounds visibleBounds;
    private Double longitude;
    private Location lastLocation;
    private String lastDate;
    private NavigationView navigationView;
    private String mapType;
    private DrawerLayout drawerLayout;
    private TextView headerText;
    private ImageView backgroundImage;
    private MapHelper mapHelper;
    private ImageView listButtonImage;
    private LinearLayout contentLayout;
    ExpandableRelativeLayout chartsExpander;
    ExpandableRelativeLayout chartsExpandable;
    private Menu menu;
    ProgressBar progressBar;
    private Button routeButton;
    private ScrollView scrollView;
    private Button detailsButton;
    private int expandedPricelistHeight;
    private String stationId = null;
    private Double minPrice;
    private Double avgPrice;
    private Double maxPrice;
    private Double consumption;
    private Double budgetAmount;
    private Double distance;
    private String brands;
    private String message;
    private String promoMessage;
    LatLng currentLocation;
    private boolean isFirstRun;
    private boolean isInfoOpen;
    boolean isListOpen;
    private Paint paint;
    LatLngBounds lastBounds;
    // Area covered by the price data
    private LatLngBounds cyprusBounds;
    private Boolean hasFavorites;
    private Boolean isNavigating;
    private int loadCount;
    private int failedDialogCount;
    private Boolean isIndividualLoaded;
    private Boolean chartsLoaded;
    private boolean followMode;
    private boolean isExpanded;
    private String apkSignature;
    private String installerSource;
    private String prefectureName;
    private ArrayList<String> brandNames;
    private ArrayList<String> individualNames;
    private boolean locationRequested;

    public MainActivity() {
        Double zero = 0.0;
        minPrice = zero;
        avgPrice = zero;
        // maxPrice starts as null while the other prices start at zero. Code reading it must
        // handle null before the first load.
        maxPrice = null;
        consumption = zero;
        budgetAmount = zero;
        distance = zero;
        brands = "";
        message = "";
        promoMessage = "";
        currentLocation = null;
        isFirstRun = true;
        isInfoOpen = false;
        isListOpen = false;
        paint = new Paint();
        // A zero-area box at 0,0, so the first real viewport never equals it.
        lastBounds = new LatLngBounds(new LatLng(0.0, 0.0), new LatLng(0.0, 0.0));
        // LatLngBounds needs the southwest corner first and the northeast corner second; swapping
        // them makes the constructor throw.
        cyprusBounds = new LatLngBounds(new LatLng(34.353821, 31.959161), new LatLng(35.819254, 34.855758));
        Boolean no = Boolean.FALSE;
        hasFavorites = no;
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
     * Inflates one detail row and places it in the details flexbox at the given order. Rows can be
     * added in any sequence, and the order value decides where they appear.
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
        // The row must be added before reading its layout params. The flexbox parent creates
        // FlexboxLayout.LayoutParams on addView, and the cast below depends on that.
        detailsLayout().addView(rowView);
        FlexboxLayout.LayoutParams layoutParams = (FlexboxLayout.LayoutParams) rowView.getLayoutParams();
        layoutParams.a(order);
        rowView.setLayoutParams(layoutParams);
    }

    private FlexboxLayout detailsLayout;

    private FlexboxLayout detailsLayout() {
        return detailsLayout;
    }

    /**
     * Returns false whenever services are not fully available, even when a resolution dialog was
     * shown. Callers cannot tell the two cases apart.
     */
    private boolean checkPlayServices() {
        ApiAvailability googleAPI = ApiAvailability.getInstance();
        int result = googleAPI.isServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                // 1972 is the request code the dialog's result comes back with.
                googleAPI.getErrorDialog(this, result, 1972).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Shows at most one dialog per call, and the promo takes precedence over the plain message.
     * Each text is shown only once, because the shown text is stored and compared on later calls.
     * Empty strings never show anything.
     */
    private void showPromoOrMessage() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The promo is held back until the app has run more than once (TimesRun > 1). Until then
        // the general message branch can run instead.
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
            // Saving after show means a second call before apply completes could still read the
            // old value. apply writes asynchronously.
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putString("PromoMessage", promoMessage);
            editor.apply();
        } else if (message.length() > 0 && !message.equals(preferences.getString("Message", ""))) {
            // The message also goes into the header text, so it stays visible after the dialog
            // closes.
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
            // getLastKnownLocation needs the fine-location permission, so it is called only when
            // that permission is granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                tempLocation = locationManager.getLastKnownLocation(provider);
            }

            if (tempLocation == null) {
                continue;
            }
            if (bestLocation == null
                    || (tempLocation != null && tempLocation.getAccuracy() < bestLocation.getAccuracy())) {
                bestLocation = tempLocation;
            }
        }
        return bestLocation;
    }

    /**
     * Fetches the data for one station by searchId and stores it under the "INDIVIDUAL" type. The
     * progress bar shows while the request runs.
     */
    private void downloadIndividual(final String searchId) {
        if (isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            http.WebServiceClient client = new http.WebServiceClient();
            try {
                // The URL carries the app version and the device ANDROID_ID joined by '-',
                // followed by the station id.
                final String url = buildApiUrl("uQWavJHZuFWP2VGZ/AHaw5yclNWayB3Xu9Wa0FGdzNXYn9Fdld2") + appVersion + "-" + Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID) + "&gsguid=" + searchId;
                client.get(url, new http.ResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                        // On failure the bar is hidden here. On success it stays visible, and
                        // loadPriceList follows the save.
                        toast.Toaster.error(getApplicationContext(), getText(R.string.download_error), Toast.LENGTH_LONG, true).show();
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String responseString = new String(responseBody);
                        saveResponseByType(responseString, "INDIVIDUAL");
                        // The flag is set before loadPriceList so that the list rebuild sees the
                        // freshly stored data.
                        isIndividualLoaded = true;
                        loadPriceList();
                    }
                });
            } catch (Exception ex) {
                progressBar.setVisibility(View.GONE);
                toast.Toaster.error(getApplicationContext(), getText(R.string.download_error), Toast.LENGTH_LONG, true).show();
            }
        } else {
            // Offline gets a blocking dialog rather than a toast, and it sends no request.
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
     * Fetches chart history for historyId, and responseType is passed through as the jid
     * parameter. The response is stored under "CHARTS" before the chart is redrawn.
     */
    private void downloadCharts(final String historyId, final String responseType) {

        if (isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            http.WebServiceClient client = new http.WebServiceClient();
            try {
                final String url = buildApiUrl("=4CZp9mck5WY9YXZk9DcoBnLhRXYk9FdyFGaj9Fdld2") + appVersion + "-" + Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID) + "&guid=" + historyId + "&jid=" + responseType;
                client.get(url, new http.ResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                        toast.Toaster.error(getApplicationContext(), getText(R.string.download_error), Toast.LENGTH_LONG, true).show();
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String responseString = new String(responseBody);
                        saveResponseByType(responseString, "CHARTS");
                        // chartsLoaded is set before updateChart so that the redraw uses the
                        // stored response.
                        chartsLoaded = true;
                        updateChart();
                    }
                });
            } catch (Exception ex) {
                progressBar.setVisibility(View.GONE);
                toast.Toaster.error(getApplicationContext(), getText(R.string.download_error), Toast.LENGTH_LONG, true).show();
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


}
