package kjv.study.bible.offline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.location.LocationResult;

import java.util.Collections;

/**
 * Coarse location from the platform's location service (network provider, or the passive one when
 * the network provider is off). Each fix is handed on as a LocationResult.
 */
public class LocationTracker {

    public interface LocationListener {
        void onLocationResult(LocationResult result);
    }

    /**
     * Created lazily on first use. Sharing one tracker lets each start replace the listener left
     * by the previous one.
     */
    private static LocationTracker instance;
    private LocationManager locationManager;
    private android.location.LocationListener updatesListener;

    public static LocationTracker getInstance() {
        if (instance == null) {
            instance = new LocationTracker();
        }
        return instance;
    }

    // Callers start it only once ACCESS_COARSE_LOCATION is granted.
    @SuppressLint("MissingPermission")
    public void start(Context context, final LocationListener listener) {
        // Removes any earlier listener, so at most one is ever registered.
        stop();
        // The application context keeps the service reference from holding an activity.
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        // The passive provider only passes on fixes that other apps request.
        String provider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                ? LocationManager.NETWORK_PROVIDER : LocationManager.PASSIVE_PROVIDER;
        updatesListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Each fix is wrapped as a one-item LocationResult.
                listener.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // The last known fix is handed on at once, since the caller may stop updates soon.
        Location lastKnown = locationManager.getLastKnownLocation(provider);
        if (lastKnown != null) {
            listener.onLocationResult(LocationResult.create(Collections.singletonList(lastKnown)));
        }
        // Asks for about one update a minute (60000 ms). A distance of 0 m lets any movement
        // count, and callbacks run on the main thread.
        locationManager.requestLocationUpdates(provider, 60000, 0, updatesListener, Looper.getMainLooper());
    }

    public void stop() {
        if (locationManager != null && updatesListener != null) {
            locationManager.removeUpdates(updatesListener);
        }
        // stop does nothing more when called again or before start, because it needs a listener to
        // remove.
        updatesListener = null;
    }
}
