package com.zenlanor.fuelcy;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import r3.g_2;
import t3.e_2;

public class MainActivity extends AppCompatActivity implements OnMapReadyCallback {
    private TextView service, prices;
    private Double distance, budgetAmount, consumption;
    private String brands, chartsGuid, apkSignature;
    private String fuelType2, mapType;
    LatLng currentLocation;
    GoogleMap map;
    ProgressBar progressBar;
    Boolean autoZoom;
    private Boolean trafficEnabled, nightMode, updateEnabled, smallMarkers;
    private Boolean streetViewCellular, ignoreGps;
    private Location lastLocation;
    private g_2 mBannerAd;
    private static long lastUpdateTime = 0;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLocationUpdates();
    }
    @Override
    protected void onPause() {
        super.onPause();
        stopLocationUpdates();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // 99 is the request code this activity checks for its location permission request; other
        // codes are ignored.
        if (requestCode == 99) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The permission is checked again, so the location calls below only run when fine
                // location is actually granted.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    lastLocation = getBestLocation();
                    if (lastLocation != null) {
                        currentLocation = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                        // Zoom level 12 is used to centre on the user after the grant; pending
                        // positions use 15.
                        map.g(CameraUpdateFactory.newLatLngZoom(currentLocation, 12));
                        if (updateEnabled) {
                            updateLocation(currentLocation.latitude, currentLocation.longitude);
                        }
                    }
                    map.j(true);
                }
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Forcing a US locale keeps number formatting on a dot decimal separator, which the
        // Double.parseDouble calls below rely on.
        Locale.setDefault(new Locale("en", "US"));
        loadFavorites();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        if (sharedPref.getBoolean("always_on", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Follow-me tracking is started or stopped on each resume so it matches the current pref;
        // onPause always stops it again.
        if (sharedPref.getBoolean("follow_me", false)) {
            startLocationUpdates();
        } else {
            stopLocationUpdates();
        }
        // The location is read only when both fine and coarse permission are granted; otherwise a
        // dialog is shown, but only after the intro has been viewed.
        if (((Global) getApplication()).isLocationEnabled() && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
            lastLocation = getBestLocation();
            // No last known location means nothing to centre on, so the user is told instead of
            // the map moving.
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
        } else if (sharedPref.getBoolean("viewedIntro", false) && ((Global) getApplication()).isLocationEnabled()) {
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
        ((Global) getApplication()).setLoading(false);
        progressBar.setVisibility(View.GONE);
        Boolean firsttime = (((Global) getApplication()).isPositionPending());
        Boolean updatemap = (((Global) getApplication()).isMapUpdatePending());
        String position = ((Global) getApplication()).getPosition();
        // The pending position is cleared after one use, so the camera jumps to it only on the
        // first resume that sees it.
        if (firsttime) {
            mBannerAd.p();
            // The pending position is expected as "lat,lon"; a value without a comma or with
            // non-numeric parts throws here.
            String[] latlong = position.split(",");
            LatLng latLng = new LatLng(Double.parseDouble(latlong[0]), Double.parseDouble(latlong[1]));
            CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).e(15).build();
            map.b(CameraUpdateFactory.newCameraPosition(cameraPosition));
            ((Global) getApplication()).setPositionPending(false);
        }
        // The saved zoom flag is put back after the reload so that only this one refresh skips the
        // camera move.
        if (updatemap) {
            // reload the stations without zooming the camera
            Boolean trix = autoZoom;
            autoZoom = false;
            loadStations();
            autoZoom = trix;
            ((Global) getApplication()).setMapUpdatePending(false);
        }
        // The zoom and update prefs are read only after the pending reload above, so that reload
        // still runs with the values from before this resume.
        autoZoom = sharedPref.getBoolean("autozoom", true);
        updateEnabled = sharedPref.getBoolean("update", true);
        // The preference changes below are only processed once a brand set has been saved.
        if (sharedPref.getStringSet("brands", null) != null) {
            boolean update = false;
            if (!sharedPref.getString("ftype", "").equals(fuelType2)) {
                fuelType2 = sharedPref.getString("ftype", "");
                update = true;
            }
            // Negating the new value and testing equality with the old one is true exactly when
            // they differ. With Boolean fields this unboxes, so a field never set would throw
            // here.
            if (!sharedPref.getBoolean("traffic", false) == trafficEnabled) {
                trafficEnabled = sharedPref.getBoolean("traffic", false);
                applyMapSettings();
            }
            if (!sharedPref.getBoolean("night_mode", false) == nightMode) {
                nightMode = sharedPref.getBoolean("night_mode", false);
                applyMapSettings();
                // Night mode changes both the map style and the markers, so the stations are
                // reloaded too, again without moving the camera.
                boolean autoZoomFix = autoZoom;
                autoZoom = false;
                loadStations();
                autoZoom = autoZoomFix;
            }
            if (!sharedPref.getBoolean("small_markers", true) == smallMarkers) {
                smallMarkers = sharedPref.getBoolean("small_markers", true);
                boolean autoZoomFix = autoZoom;
                autoZoom = false;
                loadStations();
                autoZoom = autoZoomFix;
            }
            if (!sharedPref.getBoolean("streetview_cellular", false) == streetViewCellular) {
                streetViewCellular = sharedPref.getBoolean("streetview_cellular", false);
                mBannerAd.p();
            }
            if (!sharedPref.getBoolean("ignore_gps", false) == ignoreGps) {
                ignoreGps = sharedPref.getBoolean("ignore_gps", false);
            }
            if (!sharedPref.getString("map", "").equals(mapType)) {
                mapType = sharedPref.getString("map", "");
                applyMapSettings();
            }
            // Each pref is stored as a string and parsed on every resume, so an empty or
            // non-numeric value throws NumberFormatException here. Comparing with != on the boxed
            // field unboxes it, so a change is detected by numeric value; a null field would
            // throw.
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
            // An empty selection, or one whose joined text is exactly 35 characters, is treated as
            // no filter and stored as "0". Otherwise the brackets from Arrays.toString are
            // stripped, giving "a, b" for a two-entry set.
            if (!Arrays.toString(array).equals("[]") && Arrays.toString(array).length() != 35) {
                // HashSet iteration order is not fixed, so the same brands in a different order
                // count as a change and trigger a reload.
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
            // The location is refreshed before the possible update so that currentLocation is up
            // to date.
            lastLocation = getBestLocation();
            if (lastLocation != null) {
                currentLocation = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            }
            // The default of true means a missing intro flag still allows the refresh; in
            // onResume's location branch the default is false.
            if (update && updateEnabled && sharedPref.getBoolean("viewedIntro", true)) {
                applyMapSettings();
                // Reading the camera target can fail; the stored last coordinates are used
                // instead, and if either is empty an error toast is shown rather than an update.
                try {
                    updateLocation(map.getCameraPosition().target.latitude, map.getCameraPosition().target.longitude);
                } catch (Exception e) {
                    if (sharedPref.getString("latestLat", "").equals("") || sharedPref.getString("latestLon", "").equals(""))
                        e_2.e(getApplicationContext(), getText(R.string.previous_error), Toast.LENGTH_LONG, true).show();
                    else
                        updateLocation(Double.parseDouble(sharedPref.getString("latestLat", "")), Double.parseDouble(sharedPref.getString("latestLon", "")));
                }
            }
        }
    }
}
