// Stand-in for Google Maps' GoogleMap (see SupportMapFragment): it draws nothing, it lists the
// route, the markers and the camera's target as text in the fragment's view.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

public class GoogleMap {
    private final TextView view;
    private final StringBuilder shapes = new StringBuilder();
    private String camera = "";
    private boolean myLocationEnabled;

    GoogleMap(TextView view) {
        this.view = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        show();
    }

    public void clear() {
        shapes.setLength(0);
        show();
    }

    /**
     * This returns nothing, where Google Maps returns the Polyline it drew; here the points are
     * only appended as one line of text.
     */
    public void addPolyline(PolylineOptions options) {
        shapes.append("Route:");
        for (LatLng point : options.getPoints()) {
            shapes.append(' ').append(point);
        }
        shapes.append('\n');
        show();
    }

    public void addMarker(MarkerOptions options) {
        shapes.append("Marker ").append(options.getTitle()).append(" at ").append(options.getPosition()).append('\n');
        show();
    }

    public void animateCamera(CameraUpdate update) {
        camera = "Camera: " + update + "\n";
        show();
    }

    private void show() {
        view.setText(shapes + camera + (myLocationEnabled ? "My location shown" : ""));
    }
}
