// Stand-in for GeoFire (com.firebase.geofire): geohashes after the standard definition. A geohash
// halves the longitude range [-180, 180] and the latitude range [-90, 90] in turn, starting with
// longitude, one bit per halving (1 for the upper half), and writes each 5 bits as one character of
// the alphabet "0123456789bcdefghjkmnpqrstuvwxyz", whose order is also the strings' sort order.
package com.firebase.geofire;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class GeoFireUtils {
    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";
    private static final int MAX_PRECISION = 22;
    /** Characters of the hashes that queries are made against. */
    private static final int STORED_PRECISION = 10;
    private static final double EARTH_RADIUS_M = 6_371_008.8;
    private static final double METRES_PER_DEGREE = EARTH_RADIUS_M * Math.PI / 180;

    private GeoFireUtils() {
    }

    /** The geohash of {@code precision} characters (1 to 22) of the cell holding the location. */
    public static String getGeoHashForLocation(GeoLocation location, int precision) {
        if (precision < 1 || precision > MAX_PRECISION) {
            throw new IllegalArgumentException("Precision of a geohash must be 1 to " + MAX_PRECISION);
        }
        return encode(location.latitude, location.longitude, precision * 5);
    }

    /**
     * Geohash ranges that together cover every point within {@code radius} metres of the center.
     * The cells are the smallest ones (at most 10 characters) at least as tall and wide as the
     * circle's bounding box, so the box touches at most two of them in each direction.
     */
    public static List<GeoQueryBounds> getGeoHashQueryBounds(GeoLocation center, double radius) {
        double latDelta = radius / METRES_PER_DEGREE;
        double south = Math.max(-90, center.latitude - latDelta);
        double north = Math.min(90, center.latitude + latDelta);
        double widest = Math.max(Math.abs(south), Math.abs(north));
        double lonDelta = widest >= 90 ? 180 : Math.min(180, latDelta / Math.cos(Math.toRadians(widest)));

        int bits = STORED_PRECISION * 5;
        while (bits > 0 && (180 / Math.pow(2, bits / 2) < north - south
                || 360 / Math.pow(2, (bits + 1) / 2) < 2 * lonDelta)) {
            bits--;
        }

        // Each distinct cell becomes its own range here. GeoFire itself also joins ranges that can
        // be joined, so for the same circle it can return fewer bounds.
        Set<String> cells = new LinkedHashSet<>();
        for (double lat : new double[] {south, center.latitude, north}) {
            for (double lon : new double[] {center.longitude - lonDelta, center.longitude, center.longitude + lonDelta}) {
                cells.add(encode(lat, wrapLongitude(lon), bits));
            }
        }
        List<GeoQueryBounds> bounds = new ArrayList<>();
        for (String cell : cells) {
            bounds.add(rangeOf(cell, bits));
        }
        return bounds;
    }

    /**
     * The first {@code bits} bits of the geohash as characters; when bits is no multiple of 5, the
     * last character's unused bits are 0.
     */
    private static String encode(double latitude, double longitude, int bits) {
        double latMin = -90, latMax = 90, lonMin = -180, lonMax = 180;
        StringBuilder out = new StringBuilder();
        int value = 0;
        for (int i = 0; i < bits; i++) {
            boolean upper;
            if (i % 2 == 0) {
                double mid = (lonMin + lonMax) / 2;
                upper = longitude >= mid;
                if (upper) lonMin = mid; else lonMax = mid;
            } else {
                double mid = (latMin + latMax) / 2;
                upper = latitude >= mid;
                if (upper) latMin = mid; else latMax = mid;
            }
            value = value << 1 | (upper ? 1 : 0);
            if (i % 5 == 4) {
                out.append(BASE32.charAt(value));
                value = 0;
            }
        }
        if (bits % 5 != 0) {
            out.append(BASE32.charAt(value << (5 - bits % 5)));
        }
        return out.toString();
    }

    /**
     * All hashes inside a cell of {@code bits} bits: from its characters with the last one's unused
     * bits 0, to the same with them 1, followed by '~', which sorts after every character of the
     * alphabet so that the cell's longer hashes fall in the range.
     */
    private static GeoQueryBounds rangeOf(String low, int bits) {
        if (low.isEmpty()) {
            return new GeoQueryBounds("", "~");
        }
        int spare = low.length() * 5 - bits;
        int last = BASE32.indexOf(low.charAt(low.length() - 1)) | ((1 << spare) - 1);
        String high = low.substring(0, low.length() - 1) + BASE32.charAt(last);
        return new GeoQueryBounds(low, high + "~");
    }

    private static double wrapLongitude(double longitude) {
        double wrapped = ((longitude + 180) % 360 + 360) % 360 - 180;
        return wrapped == -180 && longitude > 0 ? 180 : wrapped;
    }
}
