// Plain stand-in for Google Maps' map (see SupportMapFragment in this folder): it keeps its camera
// and markers and shows them as text.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    TextView view;
    private CameraUpdate camera;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private boolean myLocationEnabled;

    GoogleMap() {
    }

    /**
     * Returns nothing, while Maps returns the new Marker.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
        show();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        show();
    }

    public void clear() {
        markers.clear();
        show();
    }

    public void setMyLocationEnabled(boolean enabled) {
        // There is no permission check, unlike Maps, which throws SecurityException.
        myLocationEnabled = enabled;
        show();
    }

    void show() {
        if (view == null) {
            return;
        }
        StringBuilder text = new StringBuilder("Camera: " + camera + "\nMy location: " + myLocationEnabled);
        for (MarkerOptions marker : markers) {
            text.append("\nMarker: ").append(marker);
        }
        view.setText(text);
    }
}
