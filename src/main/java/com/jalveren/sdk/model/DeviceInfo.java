/*
 * Holds device details as a mutable bean: string fields start as empty strings, numeric fields as
 * 0 and the ABI list as null. Getters for model, SDK version and IMEI pass the stored value
 * through AppUtil.sanitize on every read. Setters store input as given and toString prints the raw
 * fields, so a getter and toString can show different values. Brand, network type, operator and
 * abis are returned unchanged.
 */
package com.jalveren.sdk.model;

import com.jalveren.sdk.util.AppUtil;

import java.util.Arrays;

/**
 * 设备信息
 */
public class DeviceInfo {
    /**
     * 设备型号
     */
    private String model = "";
    /**
     * Android版本
     */
    private String sdkVersion = "";
    /**
     * 设备唯一标识
     */
    private String imei = "";
    /**
     * 手机号
     */
    private long tel = 0;
    /**
     * 网络类型
     */
    private int netType = 0;
    /**
     * 运营商
     */
    private int operator = 0;
    /**
     * 用户上网IP地址
     */
    private String gateIp = "";
    /**
     * 用户设备生产商
     */
    private String brand = "";

    /**
     * Unlike the other fields this starts as null; getAbis returns null until setAbis is called,
     * and toString prints it as "abis=null" through Arrays.toString.
     */
    private String[] abis = null;

    public String getModel() {
        return AppUtil.sanitize(this.model);
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSdkVersion() {
        return AppUtil.sanitize(this.sdkVersion);
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getImei() {
        return AppUtil.sanitize(this.imei);
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    /**
     * tel and gateIp have setters but no getters here, so their values leave the object through
     * toString.
     */
    public void setTel(long tel) {
        this.tel = tel;
    }

    public int getNetType() {
        return this.netType;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public int getOperator() {
        return this.operator;
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }

    public void setGateIp(String gateIp) {
        this.gateIp = gateIp;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String[] getAbis() {
        return abis;
    }

    public void setAbis(String[] abis) {
        this.abis = abis;
    }

    @Override
    public String toString() {
        // Reads the fields directly rather than through the getters, so the AppUtil.sanitize step
        // of getModel, getSdkVersion and getImei is not applied here.
        return "DeviceInfo{" +
                "model='" + model + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", imei='" + imei + '\'' +
                ", tel=" + tel +
                ", netType=" + netType +
                ", operator=" + operator +
                ", gateIp='" + gateIp + '\'' +
                ", brand='" + brand + '\'' +
                ", abis=" + Arrays.toString(abis) +
                '}';
    }

}
