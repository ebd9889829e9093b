package com.priviren.xcloud.app.tools;

import android.content.Context;

import com.lidroid.xutils.exception.DbException;
import com.priviren.xcloud.app.Global;
import com.priviren.xcloud.datebases.BackupHelper;
import com.priviren.xcloud.model.AlbumInfo;
import com.priviren.xcloud.model.SettingModel;
import com.priviren.xcloud.model.xcloud.User;

import java.util.List;

/**
 * The logged-in user's photo backup settings and chosen album folders, kept in the database.
 */
public class BackAblumUtil {

    /** Null when the user never saved settings or the read fails. */
    public static SettingModel getSettingInfor(Context context) {
        try {
            return new BackupHelper(context).getSetting(userId());
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void saveSettingInfor(Context context, SettingModel model) {
        try {
            new BackupHelper(context).saveSetting(model);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Null when the read fails. */
    public static List<AlbumInfo> getBackAlbum(Context context) {
        try {
            return new BackupHelper(context).getAlbums(userId());
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Replaces the saved folders with the given ones; false when the write fails. */
    public static boolean saveBackAblum(Context context, List<AlbumInfo> albums) {
        try {
            new BackupHelper(context).replaceAlbums(userId(), albums);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** "" (no one's rows) when no user is logged in. */
    private static String userId() {
        User user = Global.getInstance().getUser();
        return user == null ? "" : user.getUserId();
    }
}
