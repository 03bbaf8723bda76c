/*
 * Holds a postal address plus a pair of float coordinates and a source label, all defaulting to
 * empty strings or 0. Country, province and city are returned through AppUtil.sanitize. District,
 * street and source can be set but are read out only by toString, which prints every field
 * unsanitized.
 */
package com.jalveren.sdk.model;

import com.jalveren.sdk.util.AppUtil;

/**
 * 地址对象
 */
public class LocationInfo {

    private String country = "";

    private String province = "";

    private String city = "";

    private String district = "";

    private String street = "";

    /**
     * x and y default to 0, so an unset location reads as the point (0.0, 0.0) rather than as
     * missing.
     */
    private float x = 0;

    private float y = 0;

    private String source = "";

    public String getCountry() {
        return AppUtil.sanitize(this.country);
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return AppUtil.sanitize(this.province);
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return AppUtil.sanitize(this.city);
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public float getX() {
        return this.x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return this.y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setSource(String source) {
        this.source = source;
    }


    @Override
    public String toString() {
        // Floats print with Java's default formatting, e.g. x=0.0 for an unset coordinate.
        return "LocationInfo{" +
                "country='" + country + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", district='" + district + '\'' +
                ", street='" + street + '\'' +
                ", x=" + x +
                ", y=" + y +
                ", source='" + source + '\'' +
                '}';
    }
}
