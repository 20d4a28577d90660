// Stand-in for Google Maps' PolylineOptions (see com.google.android.gms.maps.SupportMapFragment):
// the route's points, Parcelable so that it travels in a trip summary.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions implements Parcelable {
    private final List<LatLng> points = new ArrayList<LatLng>();

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the points are parcelled, as a count followed by latitude and longitude pairs; the
        // Google Maps class also parcels its width, colour and other settings.
        dest.writeInt(points.size());
        for (LatLng point : points) {
            dest.writeDouble(point.latitude);
            dest.writeDouble(point.longitude);
        }
    }

    public static final Creator<PolylineOptions> CREATOR = new Creator<PolylineOptions>() {
        public PolylineOptions createFromParcel(Parcel in) {
            PolylineOptions options = new PolylineOptions();
            for (int i = in.readInt(); i > 0; i--) {
                options.add(new LatLng(in.readDouble(), in.readDouble()));
            }
            return options;
        }

        public PolylineOptions[] newArray(int size) {
            return new PolylineOptions[size];
        }
    };
}
