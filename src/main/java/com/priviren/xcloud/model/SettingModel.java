/*
 * Maps one setting_info row per user with the xUtils annotations; user_id is the primary key, so
 * each user has at most one row. The two switches and the last-backup time are read and written
 * through the plain accessors below.
 */
package com.priviren.xcloud.model;

import com.priviren.xcloud.model.bases.Domain;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * The photo backup settings of a user.
 */
@Table(name = "setting_info")
public class SettingModel extends Domain {
    private static final long serialVersionUID = 1L;
    @Id(column = "user_id")
    private String user_id;
    /**
     * Both switches are Java booleans, so a freshly built instance has Wi-Fi auto-backup and the
     * low-battery stop turned off until they are set or loaded.
     */
    @Column(column = "wifi_autosync")
    private boolean wifi_autosync;// back up by itself on Wi-Fi
    @Column(column = "charge_open_sync")
    private boolean charge_open_sync;// stop backing up on low battery
    @Column(column = "auto_photo_time")
    private String auto_photo_time;// time of the last backup, "" before the first
    @Column(column = "backup_device_uuid")
    private String backup_device_uuid;
    @Column(column = "backup_device_name")
    private String backup_device_name;

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public boolean isWifi_autosync() {
        return wifi_autosync;
    }

    public void setWifi_autosync(boolean wifi_autosync) {
        this.wifi_autosync = wifi_autosync;
    }

    public boolean isCharge_open_sync() {
        return charge_open_sync;
    }

    public void setCharge_open_sync(boolean charge_open_sync) {
        this.charge_open_sync = charge_open_sync;
    }

    /**
     * Returns the raw text as stored; a freshly built instance holds null here until a value is
     * set or loaded.
     */
    public String getAuto_photo_time() {
        return auto_photo_time;
    }

    public void setAuto_photo_time(String auto_photo_time) {
        this.auto_photo_time = auto_photo_time;
    }
}
