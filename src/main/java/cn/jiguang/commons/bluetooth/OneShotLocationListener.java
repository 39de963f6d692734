package cn.jiguang.commons.bluetooth;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

import java.util.concurrent.CountDownLatch;

/**
 * Listener that stores a received fix and releases the request waiting on the latch.
 */
final class OneShotLocationListener implements LocationListener {
    final CountDownLatch latch;

    final LocationUtils owner;
    public OneShotLocationListener(LocationUtils outer, CountDownLatch latch) {
        this.owner = outer;
        this.latch = latch;
    }

    @Override // android.location.LocationListener
    public final void onLocationChanged(Location location) {
        try {
            JLocationGpsInfo info = LocationUtils.convertLocation(owner, location);
            if (info != null) {
                // Update memory cache
                LocationUtils.updateCache(owner, info);
                // Log
                CommonLogger.logDebugDetailed("LocationUtils", "loc:callback:ok:" + location.getProvider());
            }
        } catch (Throwable t) {
            CommonLogger.logWarn("LocationUtils", "loc:callback:err:" + t.getMessage());
        } finally {
            // Notify the waiting request
            LocationUtils.releaseLatch(owner, latch);
        }
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
        if (status == LocationProvider.OUT_OF_SERVICE) {
            // Provider out of service, stop immediately to prevent blocking
            CommonLogger.logWarn("LocationUtils", "loc:provider_out:" + provider);
            LocationUtils.releaseLatch(owner, latch);
        }
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onProviderDisabled(String provider) {
        CommonLogger.logWarn("LocationUtils", "loc:provider_disabled:" + provider);
        LocationUtils.releaseLatch(owner, latch);
    }
}
