// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation (the SDK is not served here).
// Holds one fix; LocationClient builds it from the "baidu.location" setting.
package com.baidu.location;

public class BDLocation {
    /** 定位失败时 SDK 给出的经纬度 */
    static final double NO_VALUE = 4.9E-324;

    private double longitude = NO_VALUE;
    private double latitude = NO_VALUE;
    private String province;
    private String city;
    private String addrStr;

    public BDLocation() {
    }

    BDLocation(double longitude, double latitude, String province, String city, String addrStr) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.province = province;
        this.city = city;
        this.addrStr = addrStr;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
