/*
 * Stand-in for the Baidu location SDK's client, which no registry serves: it takes the device's
 * last known location from Android's LocationManager (GPS, else network), adds the address that
 * android.location.Geocoder gives for it and hands the result to the registered listeners.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final String TAG = LocationClient.class.getSimpleName();
    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<BDAbstractLocationListener>();
    private LocationClientOption option = new LocationClientOption();

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /**
     * Finds the location once and hands it to every listener; without one the listeners get a
     * location without address.
     */
    public void start() {
        BDLocation bdLocation = new BDLocation();
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location location = option.openGps ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                bdLocation.latitude = location.getLatitude();
                bdLocation.longitude = location.getLongitude();
                if (option.isNeedAddress) {
                    fillAddress(bdLocation);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "get location failed: errmsg=" + e.getMessage());
        }
        // Listeners are called at once on the calling thread, once per start() and even when
        // nothing was found (0, 0, no address); the Baidu client reports later from its own
        // service.
        for (BDAbstractLocationListener listener : listeners) {
            listener.onReceiveLocation(bdLocation);
        }
    }

    private void fillAddress(BDLocation bdLocation) throws Exception {
        List<Address> addresses = new Geocoder(context).getFromLocation(bdLocation.latitude, bdLocation.longitude, 1);
        if (addresses == null || addresses.isEmpty()) {
            return;
        }
        Address address = addresses.get(0);
        bdLocation.country = address.getCountryName();
        bdLocation.province = address.getAdminArea();
        bdLocation.city = address.getLocality();
        bdLocation.district = address.getSubLocality();
        bdLocation.street = address.getThoroughfare();
    }
}
