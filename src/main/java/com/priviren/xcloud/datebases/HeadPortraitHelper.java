package com.priviren.xcloud.datebases;

import android.content.Context;

import com.priviren.xcloud.app.mvp.headportrait.mode.bean.HeadPortraitBean;
import com.lidroid.xutils.exception.DbException;

/**
 * The avatar record of each user.
 */
public class HeadPortraitHelper extends DBHepler {

    public HeadPortraitHelper(Context context) {
        super(context);
    }

    /** The user's record; null when none was saved. */
    public HeadPortraitBean getHeadPortrait(String userId) throws DbException {
        return dbUtils.findById(HeadPortraitBean.class, userId);
    }

    public void saveOrUpdate(HeadPortraitBean bean) throws DbException {
        synchronized (HeadPortraitHelper.class) {
            dbUtils.saveOrUpdate(bean);
        }
    }
}
