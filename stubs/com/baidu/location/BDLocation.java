package com.baidu.location;

import android.location.Address;
import android.location.Location;

/**
 * Stand-in for the Baidu location SDK's fix: an Android Location and, when asked for, the
 * Geocoder's Address for it. An address field that is not known is empty, never null.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private final Location location;
    private final int locType;
    private final String addrStr;
    private final String country;
    private final String countryCode;
    private final String province;
    private final String city;
    private final String cityCode;
    private final String district;
    private final String street;

    BDLocation(Location location, int locType, Address address) {
        this.location = location;
        this.locType = locType;
        boolean known = address != null;
        addrStr = text(known && address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null);
        country = text(known ? address.getCountryName() : null);
        countryCode = text(known ? address.getCountryCode() : null);
        province = text(known ? address.getAdminArea() : null);
        city = text(known ? address.getLocality() : null);
        // The geocoder knows no city code: the postal code stands for it.
        cityCode = text(known ? address.getPostalCode() : null);
        district = text(known ? address.getSubLocality() : null);
        street = text(known ? address.getThoroughfare() : null);
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    public int getLocType() {
        return locType;
    }

    /**
     * Android's own WGS84 coordinates are returned as they are, while the Baidu SDK gives GCJ-02
     * coordinates unless another coordinate type is set on its option.
     */
    public double getLongitude() {
        return location.getLongitude();
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }
}
