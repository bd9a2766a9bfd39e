/*
 * Runs as a started, unbound service that fetches one location fix and reports it by broadcast. On
 * each start it checks location permission, registers itself with the network and GPS providers
 * that exist, and broadcasts LOCATION_DISABLE when permission is missing, no provider exists, a
 * provider is disabled or a null fix arrives. The first non-null fix goes out under
 * LOCATION_ACTION with latitude and longitude as double extras, after which updates are removed
 * and the service stops itself.
 */
package com.zennovia.client.common;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.zennovia.client.utils.LogUtil;

public class LocationService extends Service implements LocationListener {
    private LocationManager locationManager;

    public static final String LOCATION_ACTION = "location_action";
    public static final String LOCATION_LATITUDE = "location_latitude";
    public static final String LOCATION_LONGITUDE = "location_longitude";
    public static final String LOCATION_DISABLE = "location_disable";

    public LocationService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.e("===onCreate", "onCreate");
        // onCreate runs before onStartCommand, so locationManager is set by the time updates are
        // requested.
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE); }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("===onStart", "onCreate");

        // Only when both fine and coarse are denied does the service give up; either one granted
        // lets it continue.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            sendDisableBroadcast();
            // START_NOT_STICKY: if the process is killed, the system does not restart the service
            // unless a new start arrives.
            return Service.START_NOT_STICKY;
        }

        if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
            // A minimum time and distance of 0 asks for fixes as often as the provider delivers
            // them; with both providers registered, whichever fires first wins.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        }
        if (locationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
                    this);
        }

        // This covers only providers absent from the device; one that exists but is switched off
        // is reported through onProviderDisabled.
        if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) == null && locationManager.getProvider(LocationManager.GPS_PROVIDER) == null) {
            sendDisableBroadcast();
        }

        return Service.START_NOT_STICKY;
    }

    private void sendDisableBroadcast() {
        Intent intent = new Intent();
        intent.setAction(LOCATION_DISABLE);
        sendBroadcast(intent);
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            // Also reached when the service is stopped before any fix arrived, so the listener
            // does not outlive the service.
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        LogUtil.d("=======", "Get the current position \n" + location);
        if (location != null) {
            Intent intent = new Intent();
            intent.setAction(LOCATION_ACTION);
            intent.putExtra(LOCATION_LATITUDE, location.getLatitude());
            intent.putExtra(LOCATION_LONGITUDE, location.getLongitude());
            sendBroadcast(intent);
            // Removing updates before stopSelf keeps a late fix from the other provider from
            // sending a second broadcast.
            locationManager.removeUpdates(this);
            stopSelf();
        } else {
            sendDisableBroadcast();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // One disabled provider sends the disable broadcast even while the other may still be
        // running.
        sendDisableBroadcast();
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
