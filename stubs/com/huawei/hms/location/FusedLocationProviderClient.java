// Stand-in for Huawei HMS Location Kit (com.huawei.hms.location): the fused location client, handing
// each request on to Android's LocationManager. High accuracy asks the GPS and network providers,
// other priorities the network provider; with no such provider enabled the callback hears that no
// location is available. Updates stop after numUpdates locations or the expiration duration.
package com.huawei.hms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager manager;
    private final Map<LocationCallback, Listener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        Handler handler = new Handler(looper);
        List<String> providers = new ArrayList<>();
        for (String provider : request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[] {LocationManager.NETWORK_PROVIDER}) {
            if (manager.getAllProviders().contains(provider) && manager.isProviderEnabled(provider)) {
                providers.add(provider);
            }
        }
        if (providers.isEmpty()) {
            handler.post(() -> callback.onLocationAvailability(new LocationAvailability(false)));
            return Tasks.forResult(null);
        }
        Listener listener = new Listener(request, callback);
        try {
            for (String provider : providers) {
                // GPS and network fixes reach one listener separately, held apart only by the
                // fastest interval, where HMS merges its sources into one fused stream.
                manager.requestLocationUpdates(provider, request.getInterval(), 0f, listener, looper);
            }
        } catch (SecurityException e) {
            manager.removeUpdates(listener);
            return Tasks.forException(e);
        }
        synchronized (listeners) {
            listeners.put(callback, listener);
        }
        if (request.expirationDuration < Long.MAX_VALUE) {
            handler.postDelayed(() -> remove(listener), request.expirationDuration);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        Listener listener;
        synchronized (listeners) {
            listener = listeners.get(callback);
        }
        if (listener != null) {
            remove(listener);
        }
        return Tasks.forResult(null);
    }

    private void remove(Listener listener) {
        manager.removeUpdates(listener);
        synchronized (listeners) {
            listeners.remove(listener.callback, listener);
        }
    }

    private final class Listener implements LocationListener {
        private final LocationRequest request;
        final LocationCallback callback;
        private int delivered;
        private long lastDelivery = Long.MIN_VALUE;

        Listener(LocationRequest request, LocationCallback callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        public void onLocationChanged(Location location) {
            long now = SystemClock.elapsedRealtime();
            if (delivered >= request.getNumUpdates()
                    || (delivered > 0 && now - lastDelivery < request.getFastestInterval())) {
                return;
            }
            delivered++;
            lastDelivery = now;
            if (delivered >= request.getNumUpdates()) {
                remove(this);
            }
            callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        }
    }
}
