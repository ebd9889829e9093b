package com.priviren.xcloud.datebases;

import android.content.Context;

import com.priviren.xcloud.model.xcloud.Device;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

/**
 * The devices the users connected to on this phone.
 */
public class DeviceHelper extends DBHepler {

    public DeviceHelper(Context context) {
        super(context);
    }

    public void saveOrUpdate(Device device) throws DbException {
        synchronized (DeviceHelper.class) {
            dbUtils.saveOrUpdate(device);
        }
    }

    /** The device the user connected to last; null when none. */
    public Device getLastLoginDevice(String userId) throws DbException {
        return dbUtils.findFirst(Selector.from(Device.class).where("user_id", "=", userId)
                .orderBy("last_login_date", true));
    }
}
