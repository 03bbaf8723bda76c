/*
 * Stand-in for the Baidu location SDK's client options, which no registry serves. Only the
 * address flag and the GPS flag change what the stand-in client does; the other settings are
 * accepted and have no effect here.
 */
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    boolean isNeedAddress = false;
    boolean openGps = false;

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String type) {
    }

    /**
     * Ignored: the client here locates once per start() call, where the Baidu client repeats its
     * request at this interval.
     */
    public void setScanSpan(int span) {
    }

    public void setIsNeedAddress(boolean need) {
        isNeedAddress = need;
    }

    public void setOpenGps(boolean open) {
        openGps = open;
    }

    public void setIsNeedLocationDescribe(boolean need) {
    }

    public void setNeedDeviceDirect(boolean need) {
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void setIsNeedLocationPoiList(boolean need) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setIsNeedAltitude(boolean need) {
    }

    public void setOpenAutoNotifyMode() {
    }

    public void setOpenAutoNotifyMode(int minTimeInterval, int minDistance, int sensitivity) {
    }
}
