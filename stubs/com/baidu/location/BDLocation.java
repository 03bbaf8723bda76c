/*
 * Stand-in for the Baidu location SDK's location result, which no registry serves: a position
 * with the address that Android's Geocoder gives for it.
 */
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    double latitude = 0;
    double longitude = 0;
    float radius = 0;
    String coorType = "";
    int locType = TypeCriteriaException;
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

    public float getRadius() {
        return radius;
    }

    public String getCoorType() {
        return coorType;
    }

    public int getLocType() {
        return locType;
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
