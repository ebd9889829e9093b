package com.priviren.xcloud.app.mvp.headportrait.mode.modeimpl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.priviren.xcloud.app.Global;
import com.priviren.xcloud.app.constant.PublicConstant;
import com.priviren.xcloud.app.mvp.headportrait.mode.bean.HeadPortraitBean;
import com.priviren.xcloud.correspondence.HttpClientManager;
import com.priviren.xcloud.correspondence.XCloudAPI;
import com.priviren.xcloud.datebases.HeadPortraitHelper;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The logged-in user's avatar: its record in SQL and on the cloud, and its files on the phone.
 */
public class HeadPortrait {

    private String getUserId() {
        return Global.getInstance().getUser().getUserId();
    }

    /** The avatar record saved on the phone; null when none. */
    public HeadPortraitBean getHeadInfoFromSQL() throws DbException {
        HeadPortraitHelper helper = new HeadPortraitHelper(Global.getInstance().getApplicationContext());
        try {
            return helper.getHeadPortrait(getUserId());
        } finally {
            helper.close();
        }
    }

    /** The avatar record of the cloud; null when the user has none or the cloud gave no answer. */
    public HeadPortraitBean getHeadInfoFromServer() {
        return XCloudAPI.getHeadPortrait(getUserId());
    }

    /** The image of the file; null when there is none. */
    public Bitmap getSrcHeadBmpFromFile(String path) {
        return new File(path).exists() ? BitmapFactory.decodeFile(path) : null;
    }

    public void saveGaosiHeadToFile(String path, Bitmap bitmap) throws IOException {
        FileOutputStream fos = new FileOutputStream(path);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } finally {
            fos.close();
        }
    }

    /**
     * Downloads the cloud avatar into the user's folder under a new file name (the old file stays
     * until the caller deletes it). Returns the record with the local path, or null on failure.
     */
    public HeadPortraitBean downloadHeadImageFromSever(HeadPortraitBean serverBean) throws IOException {
        byte[] data = HttpClientManager.getBytesSync(serverBean.getServerHeadUrl());
        if (data == null) {
            return null;
        }
        File dir = new File(PublicConstant.GAOSIHEAD_CACHE_PATH + getUserId());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "head_" + System.currentTimeMillis() + ".png");
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(data);
        } finally {
            fos.close();
        }
        HeadPortraitBean localBean = new HeadPortraitBean();
        localBean.setUserId(getUserId());
        localBean.setServerHeadUrl(serverBean.getServerHeadUrl());
        localBean.setLocalHeadpath(file.getAbsolutePath());
        return localBean;
    }

    public void saveHeadInfoToSQL(HeadPortraitBean bean) throws DbException {
        HeadPortraitHelper helper = new HeadPortraitHelper(Global.getInstance().getApplicationContext());
        try {
            helper.saveOrUpdate(bean);
        } finally {
            helper.close();
        }
    }
}
