/*
 * Stand-in for the Baidu location SDK's LocationClientOption: how a LocationClient locates. Only the GPS switch and
 * the scan span change what the stand-in does; the other settings are kept as given.
 */
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;
    int scanSpan;
    private String coorType;
    private String serviceName;
    private boolean poiExtraInfo;
    private String addrType;
    private int priority;
    private int poiNumber;
    private boolean disableCache;

    /**
     * False: fixes come from the network provider only.
     */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /**
     * Milliseconds between fixes; 0 gives one fix per start.
     */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /**
     * The stand-in reports the device's coordinates unconverted, whatever the type.
     */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setPoiExtraInfo(boolean poiExtraInfo) {
        this.poiExtraInfo = poiExtraInfo;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setPoiNumber(int poiNumber) {
        this.poiNumber = poiNumber;
    }

    public void disableCache(boolean disableCache) {
        this.disableCache = disableCache;
    }
}
