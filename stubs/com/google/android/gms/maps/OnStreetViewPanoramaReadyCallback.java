// Stand-in for the Google Maps SDK (play-services-maps): receives the panorama once StreetViewPanoramaFragment has it.
package com.google.android.gms.maps;

public interface OnStreetViewPanoramaReadyCallback {
    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
