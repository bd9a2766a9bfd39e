/*
 * Turns a latitude/longitude pair into city, district and street detail by reverse geocoding on an
 * AsyncTask, then hands the result to the listener on the main thread. Each LocationUtils creates
 * one LocationInfo and every locate call refills it. The listener therefore always receives that
 * same instance.
 */
package com.zennovia.client.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zennovia.client.model.LocationInfo;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationUtils {

    private Context context;
    private LocationInfoListener listener;
    private LocationInfo info;

    public LocationUtils(Context context, LocationInfoListener listener) {
        this.context = context;
        this.listener = listener;
        info = new LocationInfo();
    }

    public void locate(double latitude, double longitude) {
        // Each call starts a new task. The Double varargs are latitude then longitude, read as
        // params[0] and params[1].
        new GeocodeTask().execute(latitude, longitude);
    }

    private class GeocodeTask extends AsyncTask<Double, Void, LocationInfo> {
        @Override
        protected LocationInfo doInBackground(Double... params) {
            return reverseGeocode(params);
        }

        @Override
        protected void onPostExecute(LocationInfo locationInfo) {
            notifyLocation(locationInfo);
        }

        protected LocationInfo reverseGeocode(Double... params) {
            //params 纬度、经度
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            // Coordinates are set first and the text fields reset to null. Every early return
            // (IOException, no match, null address) therefore still yields the coordinates with
            // empty names.
            info.setLatitude(params[0]);
            info.setLongitude(params[1]);
            info.setCity(null);
            info.setDistrict(null);
            info.setDetail(null);
            List<Address> addresses;

            try {
                // Asks the platform Geocoder for at most one match. The lookup can block, which is
                // why it runs inside doInBackground.
                addresses = geocoder.getFromLocation(params[0], params[1], 1);
            } catch (IOException e) {
                e.printStackTrace();
                return info;
            }

            if (addresses == null || addresses.size() == 0) {
                return info;
            }

            Address address = addresses.get(0);
            if (address == null)
                return info;
            info.setCity(address.getLocality());    // 城市
            info.setDistrict(address.getSubLocality());     // 区
            // Prefers the street name and falls back to the feature name when the street is null
            // or empty.
            info.setDetail(!TextUtils.isEmpty(address.getThoroughfare()) ? address.getThoroughfare() : address.getFeatureName());
            return info;
        }

        protected void notifyLocation(LocationInfo locationInfo) {
            LogUtil.log("======LocationUtils onPostExecute locationInfo", locationInfo+"---");
            // Runs on the main thread because it is called from onPostExecute.
            listener.getLocation(locationInfo);
        }
    }

    public interface LocationInfoListener {
        void getLocation(LocationInfo locationInfo);
    }
}
