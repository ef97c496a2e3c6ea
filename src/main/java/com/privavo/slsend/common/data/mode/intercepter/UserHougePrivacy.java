/*
 * A plain holder for the saved courier's account fields, all of them strings.
 */
package com.privavo.slsend.common.data.mode.intercepter;

/**
 * The logged-in courier as saved on the device.
 */
public class UserHougePrivacy {
    /**
     * Values are stored exactly as given, null included, with no conversion or checks.
     */
    private String userName;
    private String password;
    private String id;
    private String createDate;
    private String mid;
    private String status;
    /**
     * Setting token or pushToken here does not write the preferences that App reads them from; the
     * two copies are separate.
     */
    private String token;
    private String pushToken;
    private String name;
    private String address;
    private String houseId;
    /**
     * Coordinates are kept as text, like App's lat and lng, so no number parsing happens in this
     * class.
     */
    private String lat;
    private String lng;
    /**
     * delflag and status are raw strings; no value is checked or interpreted here.
     */
    private String delflag;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setDelflag(String delflag) {
        this.delflag = delflag;
    }
}
