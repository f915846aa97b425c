package com.zenlanor.fuelcy;
import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;

import http.ApiClient;
import http.ResponseHandler;
import maps.CameraUpdates;
import maps.MapController;
import maps.MapReadyListener;
import toast.Toaster;

import org.apache.http.Header;

public class MainActivity extends AppCompatActivity implements MapReadyListener {

    private String fuelType2;

    private static long lastUpdateTime;

    MapController map;
    private LatLng mapCenter;
    Boolean autoZoom;
    private String appVersion;
    private String chartsGuid;
    private String apkSignature;
    private String installerSource;
    private int failedDialogCount;
    private String brands;
    private String lastDate;
    boolean isLoading;
    private AlertDialog alertDialog;
    private ArrayList<String> brandNames;
    private ArrayList<String> individualNames;
    private TextView priceUp;
    private TextView priceDown;
    RatingBar ratingBar;
    private Double latitude;
    private Double longitude;
    private String brandFilter=null;

    private Menu menu;
    private Double minPrice, avgPrice;
    LatLng currentLocation;

    ProgressBar progressBar;

    private LocationManager locationManager;
    private LocationListener locationListener;
    private Boolean hasFavorites;
    private FirebaseAnalytics analytics;

    final void submitRating(final String guid, final String action, float one, float two, float three){
        if (isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);

            ApiClient client = new ApiClient();
            // Only "delete" and "send" do anything. For any other action, the progress bar is
            // shown and never hidden.
            if(action.equals("delete")) {
                try {
                    client.get(buildApiUrl("kl2byRmbh1DRJR2PwhGcuUGdhJ3") + "-" + Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID) + "&sGUID=" + guid + "&del=", new ResponseHandler() {

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                            progressBar.setVisibility(View.GONE);
                            Toaster.error(getApplicationContext(), getText(R.string.rating_delete_error), Toast.LENGTH_LONG, true).show();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            progressBar.setVisibility(View.GONE);

                            // After a successful delete, stations are reloaded around the current
                            // camera centre. Unlike the send path, autoZoom keeps its current
                            // value here.
                            updateLocation(map.getCameraPosition().b.b, map.getCameraPosition().b.c);

                            Toaster.success(getApplicationContext(), getText(R.string.rating_delete_submitted), Toast.LENGTH_LONG, true).show();
                        }
                    });
                } catch (Exception e) {
                    progressBar.setVisibility(View.GONE);
                    Toaster.error(getApplicationContext(), getText(R.string.rating_delete_error), Toast.LENGTH_LONG, true).show();
                }
            }else if(action.equals("send")){
                // While isLoading is true, the "&up=" flag is appended to the rating request.
                // Otherwise nothing is added.
                String mark="";
                if(isLoading) {
                    mark = "&up=";
                }
                try {
                    client.get(buildApiUrl("kl2byRmbh1DRJR2PwhGcuUGdhJ3") + "-" + Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID) + "&sGUID=" + guid +"&r1="+one+"&r2="+two+"&r3="+three+mark, new ResponseHandler() {

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                            progressBar.setVisibility(View.GONE);
                            Toaster.error(getApplicationContext(), getText(R.string.rating_submit_error), Toast.LENGTH_LONG, true).show();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            progressBar.setVisibility(View.GONE);

                            // Auto zoom is turned off around the refresh so that re-rating does
                            // not move the camera. The previous setting is restored afterwards.
                            // updateLocation only starts the request, so the restore happens right
                            // after the request is sent.
                            boolean tempZoomStatus=autoZoom;
                            autoZoom = false;
                            updateLocation(map.getCameraPosition().b.b, map.getCameraPosition().b.c);
                            autoZoom = tempZoomStatus;

                            Toaster.success(getApplicationContext(), getText(R.string.rating_submitted), Toast.LENGTH_LONG, true).show();
                        }
                    });
                } catch (Exception e) {
                    progressBar.setVisibility(View.GONE);
                    Toaster.error(getApplicationContext(), getText(R.string.rating_submit_error), Toast.LENGTH_LONG, true).show();
                }
            }
        } else {
            // The spinner is hidden before the offline dialog appears, in case an earlier call
            // left it visible.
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
     * Returns an empty string when the key is missing.
     */
    private String getPreference(String pref){
        SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        return prefs1.getString(pref, "");
    }

    /**
     * Builds the reversed string character by character. An empty input gives an empty result.
     */
    private static String reverseString(String source) {
        int i, len = source.length();
        StringBuilder dest = new StringBuilder(len);

        for (i = (len - 1); i >= 0; i--)
            dest.append(source.charAt(i));

        return dest.toString();
    }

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
     * Either the fine or the coarse permission is enough to go on. With neither, the method
     * returns without registering a listener or asking for permission.
     */
    private void startLocationUpdates() {
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // Check if the ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION permissions are granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }else {

            locationListener = new LocationListener() {

                @Override
                public void onLocationChanged(Location location) {
                    // Move the map to the updated location
                    map.moveCamera(CameraUpdates.forLocation(new LatLng(location.getLatitude(), location.getLongitude())));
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

            // Register for location updates
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10, locationListener);

        }
    }

    /**
     * Only a listener that was actually registered is removed, so calling this before
     * startLocationUpdates does nothing.
     */
    private void stopLocationUpdates() {
        if (locationListener != null) {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * The decoded bytes are turned into text using the platform default charset.
     */
    private static String base64Decode(String base64EncodedString) {
        byte[] decodedBytes = Base64.decode(base64EncodedString.getBytes(), Base64.DEFAULT);
        return new String(decodedBytes);
    }

    private void saveResponseByType(String response, String type){
        SharedPreferences mainvalue= PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        SharedPreferences.Editor editor = mainvalue.edit();
        try {

            String sharedPrefName;

            // Any type other than "DATASET" or "CHARTS" is stored under the "individual" key. Each
            // call replaces the previous value for that key.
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



    public void showFuelTypeDialog() {
        SharedPreferences cyprus3 = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        final SharedPreferences.Editor editor = cyprus3.edit();

        failedDialogCount=0;

        int checkedItem=0;

        // fuelType2 must hold a numeric string, or parseInt throws. The values "1" to "6" map to
        // list rows 0 to 5. Any other number gives -1, which leaves the list with no row
        // preselected.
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
                switch (i) {
                    // Choosing the type that is already active neither saves nor reloads. Any
                    // other choice is saved under "ftype" and stations are reloaded around
                    // mapCenter.
                    case 0:
                        if(!fuelType2.equals("1")){
                            fuelType2="1";
                            editor.putString("ftype", "1");
                            editor.apply();
                            updateLocation(mapCenter.b, mapCenter.c);
                        }
                        break;
                    case 1:
                        if(!fuelType2.equals("2")){
                            fuelType2="2";
                            editor.putString("ftype", "2");
                            editor.apply();
                            updateLocation(mapCenter.b, mapCenter.c);
                        }
                        break;
                    case 2:
                        if(!fuelType2.equals("3")){
                            fuelType2="3";
                            editor.putString("ftype", "3");
                            editor.apply();
                            updateLocation(mapCenter.b, mapCenter.c);
                        }
                        break;
                    case 3:
                        if(!fuelType2.equals("4")){
                            fuelType2="4";
                            editor.putString("ftype", "4");
                            editor.apply();
                            updateLocation(mapCenter.b, mapCenter.c);
                        }
                        break;
                    case 4:
                        if(!fuelType2.equals("5")){
                            fuelType2="5";
                            editor.putString("ftype", "5");
                            editor.apply();
                            updateLocation(mapCenter.b, mapCenter.c);
                        }
                        break;
                    case 5:
                        if(!fuelType2.equals("6")){
                            fuelType2="6";
                            editor.putString("ftype", "6");
                            editor.apply();
                            updateLocation(mapCenter.b, mapCenter.c);
                        }
                        break;
                }
                // The dialog closes after every tap, whether or not the type changed.
                alertDialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    //Update location
    public void updateLocation(double lat, double lon) {
        SharedPreferences cyprus123 = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        SharedPreferences.Editor lastValues = cyprus123.edit();
        // A shift into the previous* keys needs all four tests to pass: the stored previous and
        // latest differ in both lat and lon, and the new lat and lon both differ from latest.
        // Otherwise only the latest* keys are overwritten below.
        if (!cyprus123.getString("previousLat", "").equals(cyprus123.getString("latestLat", "")) && !cyprus123.getString("previousLon", "").equals(cyprus123.getString("latestLon", "")) && !cyprus123.getString("latestLat", "").equals(String.valueOf(lat)) && !cyprus123.getString("latestLon", "").equals(String.valueOf(lon))){
            // On the first call the latest* keys are still empty, so the previous* keys are seeded
            // with the new point itself rather than an empty string.
            if(!cyprus123.getString("latestLat", "").equals("") && !cyprus123.getString("latestLon", "").equals("")) {
                lastValues.putString("previousLat", cyprus123.getString("latestLat", "")); //value to store
                lastValues.putString("previousLon", cyprus123.getString("latestLon", "")); //value to store
            }else {
                lastValues.putString("previousLat", String.valueOf(lat)); //value to store
                lastValues.putString("previousLon", String.valueOf(lon)); //value to store
            }
        }
        lastValues.putString("latestLat", String.valueOf(lat)); //value to store
        lastValues.putString("latestLon", String.valueOf(lon)); //value to store
        lastValues.apply();
        // Coordinates are kept as strings, so equality above is textual. For example, "35.1" and
        // "35.10" count as different points.
        latitude=lat;
        longitude=lon;

        if (isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            ApiClient client = new ApiClient();
            try {
                client.get(buildApiUrl("=4CZp9mck5WY9YXZk9DcoBnLhRXYk9Fdld2") + appVersion + "-" + Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID) + "&lat=" + lat + "&long=" + lon + "&f=" + fuelType2 + "&b=" + brands + "&d=30&p=0&dSig=" + chartsGuid + "&iLoc=" + installerSource + "&apkSig=" + apkSignature, new ResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        Toaster.error(getApplicationContext(), getText(R.string.download_error), Toast.LENGTH_LONG, true).show();
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        String str = new String(response);

                        saveResponseByType(str, "DATASET");

                        loadStations();

                        // The notice for fuel type "8" appears once per session. It shows while
                        // hasFavorites is false, and hasFavorites is then set true.
                        if(fuelType2.equals("8") && !hasFavorites){
                            Toaster.info(getApplicationContext(), getText(R.string.depa_notice), Toast.LENGTH_LONG, true).show();
                            hasFavorites = true;
                        }

                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.GROUP_ID, fuelType2);
                        analytics.logEvent(FirebaseAnalytics.Event.JOIN_GROUP, bundle);
                    }

                });
                // The progress bar stays visible until the download finishes
                return;
            } catch (Exception e) {
                Toaster.error(getApplicationContext(), getText(R.string.download_error), Toast.LENGTH_LONG, true).show();
            }
        } else {
            String errMsg ="";
            // When an earlier download left a "lastDownloaded" value, it is appended to the longer
            // message. Otherwise the short message is used.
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
                                    // Closing the dialog redraws from whatever dataset was saved
                                    // last, so stations still appear offline. Skipped dialogs do
                                    // not trigger this redraw.
                                    loadStations();
                                }
                            });
            AlertDialog alert11 = builder1.create();

            // The offline dialog is shown on the first of every five offline calls. The count goes
            // 0 (shown), then 1 to 4 (skipped), and 5 wraps back to 0 (shown again).
            // isNetworkAvailable resets the count to 0 whenever a connection is seen, and
            // showFuelTypeDialog also resets it.
            if(failedDialogCount==5){
                failedDialogCount=0;
            }

            if(failedDialogCount==0) {
                alert11.show();
            }

            failedDialogCount+=1;
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Besides reporting the connection, this resets failedDialogCount whenever a network is
     * connected or connecting.
     */
    public boolean isNetworkAvailable() {
        boolean isConnected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                // isConnectedOrConnecting also counts a link that is still being set up, so a
                // request can be sent before the link is fully up.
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
     * This defaults to true. If there is no active network, getActiveNetworkInfo returns null, the
     * call throws, and the catch leaves the result true.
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
     * Fits the camera to the bounding box of individualNames. Each entry must start with
     * "lat,lon". On an empty list the box stays at 0,0 for every corner.
     */
    public void zoomToStations(){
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
        // A single station gives a zero-size box, so it is widened by 0.004 degrees on every side.
        // For example, 35.000,33.000 becomes 34.996,32.996 to 35.004,33.004.
        if(individualNames.size() == 1){
            MAP = new LatLngBounds(
                    new LatLng(minLat-0.004, minLon-0.004), new LatLng(maxLat+0.004, maxLon+0.004));
        }else {
            MAP = new LatLngBounds(
                    new LatLng(minLat, minLon), new LatLng(maxLat, maxLon));
        }

        // A padding of 70 keeps the markers away from the map edges.
        map.moveCamera(CameraUpdates.forBounds(MAP, 70));
    }

    /**
     * Same bounding-box fit as zoomToStations, applied to brandNames. Entries must use the same
     * "lat,lon" prefix, and the same single-point widening applies.
     */
    public void zoomToRatings(){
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

        map.moveCamera(CameraUpdates.forBounds(MAP, 70));
    }

    /**
     * The detail response is handled by RatingDetailHandler. When offline, only the no-internet
     * dialog is shown and nothing else changes.
     */
    public void loadRatingDetail(final String guid, final String n, final String rate) {
        if (isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);

            ApiClient client = new ApiClient();
            try {
                client.get(buildApiUrl("kl2byRmbh1DRJR2PwhGcuUGdhJ3") + "-" + Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID) + "&sGUID=" + guid, new RatingDetailHandler(this, guid, n, rate));
            } catch (Exception e) {
                // A failure to send the request shows the same error text that a failed delete
                // uses.
                progressBar.setVisibility(View.GONE);
                Toaster.error(getApplicationContext(), getText(R.string.rating_delete_error), Toast.LENGTH_LONG, true).show();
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

}
