// Plain stand-in for Google Maps' callback (see SupportMapFragment in this folder).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
