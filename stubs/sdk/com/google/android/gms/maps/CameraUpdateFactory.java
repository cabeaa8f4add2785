/*
 * Stand-in for play-services-maps (see SupportMapFragment): camera moves on a Web Mercator map of
 * 256 dp tiles, where zoom z shows 256 * 2^z dp for the world's 360 degrees of longitude.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate((current, w, h, density) -> new CameraPosition(target, zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate((current, w, h, density) -> position);
    }

    /** Moves the camera by the given pixels (positive x to the east, positive y to the south). */
    public static CameraUpdate scrollBy(float xPixel, float yPixel) {
        return new CameraUpdate((current, w, h, density) -> {
            double worldPx = 256 * density * Math.pow(2, current.zoom);
            double x = mercatorX(current.target.longitude) * worldPx + xPixel;
            double y = mercatorY(current.target.latitude) * worldPx + yPixel;
            LatLng target = new LatLng(latitudeOf(y / worldPx), x / worldPx * 360 - 180);
            return new CameraPosition(target, current.zoom, current.tilt, current.bearing);
        });
    }

    /** Centres the bounds with the largest zoom that fits them, less the padding, in the map. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((current, w, h, density) -> {
            double spanX = Math.abs(mercatorX(bounds.northeast.longitude) - mercatorX(bounds.southwest.longitude));
            double spanY = Math.abs(mercatorY(bounds.southwest.latitude) - mercatorY(bounds.northeast.latitude));
            double width = Math.max(1, w - 2 * padding);
            double height = Math.max(1, h - 2 * padding);
            double world = Math.min(width / Math.max(spanX, 1e-9), height / Math.max(spanY, 1e-9));
            float zoom = (float) Math.max(0, Math.min(21, Math.log(world / (256 * density)) / Math.log(2)));
            return new CameraPosition(bounds.getCenter(), zoom, current.tilt, current.bearing);
        });
    }

    static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitudeOf(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
    }
}
