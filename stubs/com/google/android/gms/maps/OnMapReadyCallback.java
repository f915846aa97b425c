// Stand-in for the Google Maps SDK (play-services-maps): receives the map once MapFragment has it.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
