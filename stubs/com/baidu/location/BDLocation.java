package com.baidu.location;

import android.location.Address;
import android.location.Location;

/**
 * Stand-in for the Baidu location SDK's fix: an Android Location and, when asked for, the
 * Geocoder's Address for it. The address fields are null without one.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private final Location location;
    private final int locType;
    private final Address address;

    BDLocation(Location location, int locType, Address address) {
        this.location = location;
        this.locType = locType;
        this.address = address;
    }

    public int getLocType() {
        return locType;
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public String getAddrStr() {
        return address == null ? null : address.getAddressLine(0);
    }

    public String getCountry() {
        return address == null ? null : address.getCountryName();
    }

    public String getCountryCode() {
        return address == null ? null : address.getCountryCode();
    }

    public String getProvince() {
        return address == null ? null : address.getAdminArea();
    }

    public String getCity() {
        return address == null ? null : address.getLocality();
    }

    /** The geocoder knows no city code: the postal code stands for it. */
    public String getCityCode() {
        return address == null ? null : address.getPostalCode();
    }

    public String getDistrict() {
        return address == null ? null : address.getSubLocality();
    }

    public String getStreet() {
        return address == null ? null : address.getThoroughfare();
    }
}
