// Plain stand-in for a Google Maps position (see SupportMapFragment in the folder above).
package com.google.android.gms.maps.model;

public class LatLng {
    public final double latitude, longitude;

    public LatLng(double latitude, double longitude) {
        // Unlike Maps, stored without clamping or wrapping.
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}
