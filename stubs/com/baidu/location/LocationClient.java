package com.baidu.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's client: hands the work on to Android's LocationManager
 * (GPS and/or network provider by the option's mode) and, when the option needs the address, to
 * Geocoder.
 */
public class LocationClient {
    private final Context context;
    private final LocationManager locationManager;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final LocationListener fixListener = this::onFix;
    private LocationClientOption locOption = new LocationClientOption();

    public LocationClient(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public LocationClientOption getLocOption() {
        return locOption;
    }

    public void setLocOption(LocationClientOption locOption) {
        this.locOption = locOption;
    }

    @SuppressLint("MissingPermission")
    public void start() {
        stop();
        // A fix comes only from a provider that exists and answers; with none, no listener is ever
        // told, whereas the Baidu SDK calls onReceiveLocation with an error locType when locating
        // fails.
        for (String provider : locOption.getLocationMode().providers) {
            if (locationManager.getAllProviders().contains(provider)) {
                locationManager.requestLocationUpdates(provider, Math.max(locOption.getScanSpan(), 0), 0f,
                        fixListener, Looper.getMainLooper());
            }
        }
    }

    public void stop() {
        locationManager.removeUpdates(fixListener);
    }

    private void onFix(Location location) {
        if (locOption.getScanSpan() < 1000) {
            stop();
        }
        int locType = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        BDLocation bdLocation = new BDLocation(location, locType, locOption.isNeedAddress() ? addressOf(location) : null);
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(bdLocation);
        }
    }

    private Address addressOf(Location location) {
        try {
            List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (IOException e) {
            return null;
        }
    }
}
