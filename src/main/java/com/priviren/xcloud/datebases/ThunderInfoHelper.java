package com.priviren.xcloud.datebases;

import android.content.Context;

import com.priviren.xcloud.model.ThunderInfo;
import com.lidroid.xutils.exception.DbException;

/**
 * The Xunlei cloud tokens per user.
 */
public class ThunderInfoHelper extends DBHepler {

    public ThunderInfoHelper(Context context) {
        super(context);
    }

    /** The user's tokens; null when the user never logged in to Xunlei. */
    public ThunderInfo getThunderInfo(String userId) throws DbException {
        return dbUtils.findById(ThunderInfo.class, userId);
    }

    public void saveOrUpdate(ThunderInfo thunderInfo) throws DbException {
        synchronized (ThunderInfoHelper.class) {
            dbUtils.saveOrUpdate(thunderInfo);
        }
    }
}
