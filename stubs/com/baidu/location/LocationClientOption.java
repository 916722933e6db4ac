package com.baidu.location;

import android.location.LocationManager;

/**
 * Stand-in for the Baidu location SDK's options: which Android providers to ask, how often, and
 * whether to look the address up.
 */
public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER),
        Battery_Saving(LocationManager.NETWORK_PROVIDER),
        Device_Sensors(LocationManager.GPS_PROVIDER);

        final String[] providers;

        LocationMode(String... providers) {
            this.providers = providers;
        }
    }

    private boolean needAddress;
    /** Under 1000 ms: one fix; else one fix every scanSpan ms. */
    private int scanSpan;
    private LocationMode locationMode = LocationMode.Hight_Accuracy;

    public boolean isNeedAddress() {
        return needAddress;
    }

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public LocationMode getLocationMode() {
        return locationMode;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }
}
