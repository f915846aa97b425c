// Stand-in for the Google Maps SDK (play-services-maps): keeps the panorama location and camera; setPosition reports the new location (posted) to the change listener.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

import java.util.Locale;

public class StreetViewPanorama {
    public interface OnStreetViewPanoramaChangeListener {
        void onStreetViewPanoramaChange(StreetViewPanoramaLocation location);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private StreetViewPanoramaLocation location;
    private StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera(0f, 0f, 0f);
    private OnStreetViewPanoramaChangeListener changeListener;
    private boolean userNavigationEnabled = true;

    StreetViewPanorama() {
    }

    public void setPosition(LatLng position) {
        final StreetViewPanoramaLocation moved = new StreetViewPanoramaLocation(position,
                String.format(Locale.US, "%.6f,%.6f", position.latitude, position.longitude));
        location = moved;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (changeListener != null) changeListener.onStreetViewPanoramaChange(moved);
            }
        });
    }

    public StreetViewPanoramaLocation getLocation() {
        return location;
    }

    public void setOnStreetViewPanoramaChangeListener(OnStreetViewPanoramaChangeListener listener) {
        changeListener = listener;
    }

    /**
     * The duration is ignored and the camera changes at once, unlike the SDK, which animates over
     * that time.
     */
    public void animateTo(StreetViewPanoramaCamera camera, long duration) {
        this.camera = camera;
    }

    public StreetViewPanoramaCamera getPanoramaCamera() {
        return camera;
    }

    public void setUserNavigationEnabled(boolean enabled) {
        userNavigationEnabled = enabled;
    }
}
