// Stand-in for GeoFire (com.firebase.geofire): one range of geohashes, from startHash to endHash
// (both inclusive, as strings sort).
package com.firebase.geofire;

public final class GeoQueryBounds {
    private final String startHash;
    private final String endHash;

    GeoQueryBounds(String startHash, String endHash) {
        this.startHash = startHash;
        this.endHash = endHash;
    }

    public String getStartHash() {
        return startHash;
    }

    public String getEndHash() {
        return endHash;
    }
}
