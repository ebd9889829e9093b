/*
 * Describes one router or downloader and maps it to device_info through the xUtils annotations,
 * keyed by uuid. The annotated columns hold its identity, address, owner, password and last-login
 * time. The LAN, current-device and online-status fields carry no @Column and are set by the app
 * at run time. The type is kept as an int and becomes the enum only when read.
 */
package com.priviren.xcloud.model.xcloud;

import com.priviren.xcloud.model.bases.Domain;
import com.priviren.xcloud.model.enumType.DeviceStateCode;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

/**
 * A router or downloader of the user, as the cloud and the LAN search report it (filled by Gson)
 * and as the last connected one is stored.
 */
@Table(name = "device_info")
public class Device extends Domain {
    private static final long serialVersionUID = 1L;
    @Id(column = "uuid")
    private String uuid;
    @Column(column = "name")
    private String name;
    @Column(column = "ip")
    private String ip;
    @Column(column = "port")
    private int port;
    @Column(column = "mac")
    private String mac;// with '-' separators
    /**
     * getDeviceType passes this int through DeviceType.getObject: 1 gives XROUTER, 2 gives
     * DOWNLOADER, and any other value, including the default 0 of a fresh instance, gives null, so
     * callers must handle null.
     */
    @Column(column = "device_type")
    private int deviceType;// DeviceStateCode.DeviceType value
    @Column(column = "user_id")
    private String user_id;
    @Column(column = "device_password")
    private String devicePassword;
    /**
     * The per-user device query sorts on this column with the newest first, so it must be set
     * before saving for the last connected device to come back first.
     */
    @Column(column = "last_login_date")
    private Date lastLoginDate;
    private boolean isLanDevice;
    private boolean isCurDevice;
    private DeviceStateCode.DeviceOnlineStatus deviceOnlineStatus;

    public String getUUID() {
        return uuid;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getMac() {
        return mac;
    }

    public DeviceStateCode.DeviceType getDeviceType() {
        return DeviceStateCode.DeviceType.getObject(deviceType);
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setDevicePassword(String devicePassword) {
        this.devicePassword = devicePassword;
    }

    public void setLastLoginDate(Date lastLoginDate) {
        this.lastLoginDate = lastLoginDate;
    }

    public boolean isLanDevice() {
        return isLanDevice;
    }

    public void setIsLanDevice(boolean isLanDevice) {
        this.isLanDevice = isLanDevice;
    }

    public boolean isCurDevice() {
        return isCurDevice;
    }

    public void setIsCurDevice(boolean isCurDevice) {
        this.isCurDevice = isCurDevice;
    }

    public void setDeviceOnlineStatus(DeviceStateCode.DeviceOnlineStatus deviceOnlineStatus) {
        this.deviceOnlineStatus = deviceOnlineStatus;
    }
}
