package com.zenlanor.fuelcy;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class MainActivity extends AppCompatActivity implements f2.e_2 {

    private boolean isFirstRun;
    private boolean followMode;
    private static final int PERMISSION_ACCESS_COARSE_LOCATION = 99;
    f2.c_2 map;
    LatLngBounds allowedBounds;
    private LatLngBounds countryBounds;
    private Boolean isNavigating;
    private boolean isInfoOpen;
    private String apkSignature;
    private TextView statusText;
    private TextView hintText;
    private TextView infoText;
    RatingBar ratingBar;
    private static long lastUpdateTime;
    private LatLng mapCenter;
    LatLng currentLocation;
    private String lastQuery;
    private Boolean smallMarkers;
    private String mapType;
    private Boolean trafficEnabled;
    private Boolean nightMode;
    private String fuelType2;
    private Boolean streetViewCellular;
    private String brands;
    private String brandFilter = null;
    private Double maxPrice, avgPrice, minPrice, consumption, budgetAmount, distance, longitude, latitude;
    Boolean autoZoom;
    private Boolean updateEnabled;
    private Boolean ignoreGps;
    private LatLngBounds visibleBounds;
    private ArrayList<String> brandNames;
    private String favorites;
    private boolean hasRated;

    private void applyMapSettings() {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);

            if (this.map != null) {
                int result = -1;
                // Preference values map to 0..2 first, and then to the map's own type codes.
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
                // "1", "2" and "3" select map types 1, 4 and 3; any other value leaves the current
                // type unchanged. A null mapType throws in the string switch.
                switch (result) {
                    case 0:
                        map.i(1);
                        break;
                    case 1:
                        map.i(4);
                        break;
                    case 2:
                        map.i(3);
                        break;
                }

                // trafficEnabled and nightMode are Booleans and are unboxed here, so
                // loadPreferences must run before this method.
                if (trafficEnabled) {
                    map.q(true);
                } else {
                    map.q(false);
                }

                if (nightMode) {
                    // The "Z" pattern formats with the default zone of the SimpleDateFormat, not
                    // the GMT calendar, so the offset here is the device's local one.
                    Date today = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()).getTime();
                    SimpleDateFormat sdf = new SimpleDateFormat("Z");

                    q3.a_2 geo = new q3.a_2("35.159680", "33.353533");
                    // The zone id is "GMT" followed by the device's own "Z" offset, such as
                    // "+0200", so sunrise and sunset come back in local time.
                    o3.a_2 sun = new o3.a_2(geo, "GMT" + sdf.format(today));
                    Calendar sunrise = sun.a(Calendar.getInstance());
                    Calendar sunset = sun.b(Calendar.getInstance());
                    // Night styling applies only before today's sunrise or after today's sunset at
                    // the fixed coordinates; in daylight with night mode on, the map keeps its
                    // current style and isInfoOpen is left unchanged.
                    if (Calendar.getInstance().getTimeInMillis() > sunset.getTimeInMillis() || Calendar.getInstance().getTimeInMillis() < sunrise.getTimeInMillis()) {
                        isInfoOpen = true;
                        map.h(h2.d_2.C(getApplicationContext(), R.raw.map_night));
                    }
                } else {
                    isInfoOpen = false;
                    map.h(h2.d_2.C(getApplicationContext(), R.raw.map_default));
                }
                visibleBounds = map.e().a().f;
                // A stored default position is used only when "ignore_gps" is on and both
                // "defaultLat" and "defaultLon" are non-empty; parseDouble throws on non-numeric
                // text, and the outer catch then shows it as a toast.
                if ((ignoreGps) && !prefs.getString("defaultLat", "").equals("") && !prefs.getString("defaultLon", "").equals("")) {
                    // isFirstRun limits the first camera placement to a single run; later calls
                    // keep the position the user chose.
                    if (isFirstRun) {
                        LatLng latlng = new LatLng(Double.parseDouble(prefs.getString("defaultLat", "")), Double.parseDouble(prefs.getString("defaultLon", "")));
                        map.g(f2.b_2.d(latlng, 12));
                        if (updateEnabled)
                            updateLocation(latlng.latitude, latlng.longitude);
                        isFirstRun = false;
                    }
                } else {
                    if (currentLocation == null) {
                        if (isFirstRun) {
                            // With no fix and no stored default, the first view is centered at
                            // zoom 7.5.
                            CameraPosition target = new CameraPosition.Builder().target(new LatLng(35.104753, 33.330983)).zoom(7.5f).build();
                            map.b(f2.b_2.a(target));
                            isFirstRun = false;
                            mapCenter = new LatLng(35.104753, 33.330983);
                            // The no-location dialog appears only once the intro has been viewed
                            // and for unpaid installs; with a saved default position, the extra
                            // positive button loads stations there.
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
                                    // When both fine and coarse location are already granted, the
                                    // button that asks for permission is hidden, since requesting
                                    // again would change nothing.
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
                            // With a known location, the first view centers on it at zoom 12.
                            CameraPosition target = new CameraPosition.Builder().target(new LatLng(currentLocation.latitude, currentLocation.longitude)).zoom(12).build();
                            map.b(f2.b_2.a(target));
                            isFirstRun = false;
                        }
                    }
                }

                // A fresh move listener and idle listener are set on every call, replacing the
                // earlier ones.
                map.m(new CameraMoveListener(this, prefs));

                map.k(new f2.c_2.a_2() {

                    @Override
                    public void a() {
                        LatLng target = map.d().target;
                        float zoom = map.d().c;
                        visibleBounds = map.e().a().f;
                        TextView readyText = (TextView) findViewById(R.id.readytext);
                        // An automatic refresh needs the camera outside allowedBounds, zoomed in
                        // past 10, a camera move seen earlier (isNavigating) and updates enabled;
                        // inside countryBounds it refreshes at the new target, otherwise it offers
                        // to return to countryBounds.
                        if ((!allowedBounds.contains(target)) && zoom > 10 && isNavigating && updateEnabled) {
                            if (countryBounds.contains(target)) {
                                LatLng newpos = new LatLng(target.latitude, target.longitude);
                                updateLocation(Double.parseDouble(String.valueOf(newpos.latitude)), Double.parseDouble(String.valueOf(newpos.longitude)));
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                builder.setTitle(R.string.info)
                                        .setIcon(R.drawable.ic_action_about)
                                        .setMessage(R.string.outside_bounds)
                                        .setCancelable(false)
                                        .setNegativeButton(R.string.to_cyprus, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                map.b(f2.b_2.c(countryBounds, 70));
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
                        // At zoom 10 or below the prompt is shown; clicking it zooms to 11, which
                        // hides it again on the next idle.
                        if (zoom <= 10) {
                            readyText.setVisibility(View.VISIBLE);

                        } else {
                            readyText.setVisibility(View.INVISIBLE);
                        }
                        // Set only after the first idle callback, so the bounds check above is
                        // skipped on that first call; allowedBounds, countryBounds and
                        // isNavigating are unboxed here and must be non-null.
                        isNavigating = true;
                    }
                });

            }

            // This runs even when map is null, but the click handler reads map.d() and so needs
            // the map to be set by the time it is clicked.
            Button readyBtn = (Button) findViewById(R.id.readytext);
            readyBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CameraPosition target = new CameraPosition.Builder().target(map.d().target).zoom(11).build();
                    map.b(f2.b_2.a(target));
                    TextView readyText = (TextView) findViewById(R.id.readytext);
                    readyText.setVisibility(View.INVISIBLE);
                }
            });

        } catch (Exception ex) {
            // Every exception in setup ends here and is shown as a long toast with the top stack
            // frame's line number and the message.
            t3.e_2.e(getApplicationContext(), "Error Number: " + ex.getStackTrace()[0].getLineNumber() + ex.toString(), Toast.LENGTH_LONG, true).show();
        }
    }

    private void loadFavorites() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String tempFavorites = prefs.getString("favorites", null);
        if (tempFavorites == null) {
            favorites = "";
        } else {
            // Stations reload only when the stored favorites string differs from the one in
            // memory, and auto-zoom is switched off for that reload so the camera stays put;
            // favorites must already be non-null here, which loadPreferences sets to "" or the
            // stored value.
            if (!(favorites.equals(tempFavorites))) {
                favorites = tempFavorites;
                boolean autoZreset = autoZoom;
                autoZoom = false;
                loadStations();
                autoZoom = autoZreset;
            }
        }
    }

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

        // "firstRun" is "1" after the first load and "2" on every later one.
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

        // Empty or below-1 consumption, refuel and litres values are reset to the defaults 7.0,
        // 30.0 and 40.0 and written back; non-numeric text throws NumberFormatException.
        if ((prefs.getString("consumption", "")).equals("") || (Double.parseDouble(prefs.getString("consumption", "")) < 1)) {
            consumption = 7.0;
            edit.putString("consumption", "7.0");
            edit.apply();
        } else {
            consumption = Double.parseDouble(prefs.getString("consumption", ""));
        }

        if ((prefs.getString("refuel", "")).equals("") || (Double.parseDouble(prefs.getString("refuel", "")) < 1)) {
            budgetAmount = 30.0;
            edit.putString("refuel", "30.0");
            edit.apply();
        } else {
            budgetAmount = Double.parseDouble(prefs.getString("refuel", ""));
        }

        if ((prefs.getString("litres", "")).equals("") || (Double.parseDouble(prefs.getString("litres", "")) < 1)) {
            distance = 40.0;
            edit.putString("litres", "40.0");
            edit.apply();
        } else {
            distance = Double.parseDouble(prefs.getString("litres", ""));
        }

        Set<String> st = prefs.getStringSet("brands", null);
        String[] strings;
        // Treats a null or empty "brands" set, or one whose joined "[a, b, ...]" text is exactly
        // 35 characters long, as "0"; any other selection becomes the comma-separated list without
        // its brackets.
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

        // With updates on and navigation started, follow mode reloads around the camera target and
        // map settings are applied again; map settings are also always applied below, so this path
        // runs them twice.
        if (updateEnabled && isNavigating) {
            if (followMode) {
                updateLocation(map.d().target.latitude, map.d().target.longitude);
            } else {
                applyMapSettings();
            }
        }
        applyMapSettings();
    }

    private void showRateDialog() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        int timesRun = prefs.getInt("TimesRun", 0);
        // The prompt appears once more than 49 runs are counted and not yet marked as rated; it is
        // marked as rated as soon as it is shown, whichever button is pressed.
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
                                t3.e_2.b(getApplicationContext(), " unable to find market app", Toast.LENGTH_LONG, true).show();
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

}
