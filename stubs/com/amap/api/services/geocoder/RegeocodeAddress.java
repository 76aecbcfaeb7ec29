/* Stand-in for the AMap search SDK's RegeocodeAddress: the address found for a point by reverse geocoding. */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String province;
    private final String city;
    private final String district;
    private final String formatAddress;

    RegeocodeAddress(String province, String city, String district, String formatAddress) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.formatAddress = formatAddress;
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

    /**
     * Province, city and district followed by the street part.
     */
    public String getFormatAddress() {
        return formatAddress;
    }
}
