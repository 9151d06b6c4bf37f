// Stand-in for Huawei HMS Location Kit (com.huawei.hms.location): whether locations can be had.
package com.huawei.hms.location;

public class LocationAvailability {
    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }
}
