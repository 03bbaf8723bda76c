/*
 * Stand-in for the Baidu location SDK's location result, which no registry serves: a position
 * with the address that Android's Geocoder gives for it.
 */
package com.baidu.location;

public class BDLocation {
    double latitude = 0;
    double longitude = 0;
    String country = null;
    String province = null;
    String city = null;
    String district = null;
    String street = null;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }
}
