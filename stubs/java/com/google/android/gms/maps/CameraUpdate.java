// Stand-in for Google Maps' CameraUpdate (see SupportMapFragment): where the camera goes, as text.
package com.google.android.gms.maps;

public final class CameraUpdate {
    private final String target;

    CameraUpdate(String target) {
        this.target = target;
    }

    @Override
    public String toString() {
        return target;
    }
}
