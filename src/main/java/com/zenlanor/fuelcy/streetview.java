/*
 * Shows a Street View panorama at coordinates passed in the launching intent and keeps the camera
 * turned toward that point. onCreate reads the coordinates into the latitude and longitude fields.
 * With a network it requests the panorama asynchronously from the layout's fragment; without one
 * it shows a blocking dialog that closes the activity. When the panorama is ready, a change
 * listener recomputes the heading from the current position to the target after every move. A
 * failure in that listener shows an error toast and finishes the activity.
 */
package com.zenlanor.fuelcy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;

import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

import com.google.maps.android.SphericalUtil;

import es.dmoral.toasty.Toasty;

public class streetview extends Activity implements OnStreetViewPanoramaReadyCallback {

    @Override
    public void onStreetViewPanoramaReady(final StreetViewPanorama panorama) {
        panorama.setPosition(new LatLng(latitude, longitude));
        // Turn the camera towards the target location whenever the panorama changes
        panorama.setOnStreetViewPanoramaChangeListener(new StreetViewPanorama.OnStreetViewPanoramaChangeListener() {
            @Override
            public void onStreetViewPanoramaChange(StreetViewPanoramaLocation location) {
                // Any exception here, for instance when getLocation() returns null because no
                // panorama exists near the target, ends in the catch. The catch shows an error
                // toast and closes the activity.
                try {
                    // Get bearing from current position to the target location
                    double new_bearing = SphericalUtil.computeHeading(new LatLng(panorama.getLocation().position.latitude, panorama.getLocation().position.longitude), new LatLng(latitude, longitude));
                    // computeHeading returns degrees in [-180, 180). Adding 360 maps the result
                    // into [0, 360), so a heading of -90 becomes 270.
                    if (new_bearing < 0)
                        new_bearing += 360;

                    StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera.Builder()
                            .bearing(Float.parseFloat(String.valueOf(new_bearing))).build();
                    // A duration of 0 applies the new bearing at once instead of animating it.
                    panorama.animateTo(camera, 0);
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                    (Toasty.error(getApplicationContext(), getText(R.string.no_streetview), Toast.LENGTH_LONG, true)).show();
                    finish();
                }
            }
        });

        (Toasty.info(getApplicationContext(), getText(R.string.streetview_notice), Toast.LENGTH_LONG, true)).show();
        // With navigation enabled the user can walk away from the start point. Each move fires the
        // listener above, which turns the view back toward the target.
        panorama.setUserNavigationEnabled(true);
    }

    /**
     * Returns true only when an active network is connected or connecting. It returns false when
     * there is no ConnectivityManager, no active network, or an exception.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
            }
            return false;
        } catch (Exception il) {
            return false;
        }
    }

    /**
     * Set in onCreate from the intent extras and read later by the panorama callbacks. Both stay
     * null when the intent carries no extras.
     */
    Double latitude, longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_streetview);
        if (getActionBar() != null)
            getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getDouble returns 0.0 when the key is absent, so a missing coordinate becomes
            // 0 rather than null.
            latitude = extras.getDouble("streetviewlat");
            longitude = extras.getDouble("streetviewlon");
        }
        if (isNetworkAvailable()) {
            StreetViewPanoramaFragment streetViewPanoramaFragment =
                    (StreetViewPanoramaFragment) getFragmentManager()
                            .findFragmentById(R.id.streetView);
            // The result arrives later through onStreetViewPanoramaReady on this activity.
            streetViewPanoramaFragment.getStreetViewPanoramaAsync(this);
        } else {
            // Because the dialog cannot be cancelled, Close is the only way out. Close dismisses
            // the dialog and finishes the activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.connection_error)
                    .setIcon(R.drawable.ic_action_error)
                    .setMessage(R.string.no_internet)
                    .setCancelable(false)
                    .setNegativeButton(R.string.close,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    finish();
                                }
                            });
            AlertDialog alertID = builder.create();
            alertID.show();
        }
    }
}
