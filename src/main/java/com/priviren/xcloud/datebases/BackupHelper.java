package com.priviren.xcloud.datebases;

import android.content.Context;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.priviren.xcloud.model.AlbumInfo;
import com.priviren.xcloud.model.SettingModel;
import com.priviren.xcloud.model.xcloud.UploadFile;

import java.util.List;

/**
 * The photo backup tables: a user's settings, the album folders a user backs up, and the upload
 * state of each photo.
 */
public class BackupHelper extends DBHepler {

    public BackupHelper(Context context) {
        super(context);
    }

    public SettingModel getSetting(String userId) throws DbException {
        return dbUtils.findById(SettingModel.class, userId);
    }

    public void saveSetting(SettingModel model) throws DbException {
        dbUtils.saveOrUpdate(model);
    }

    public List<AlbumInfo> getAlbums(String userId) throws DbException {
        return dbUtils.findAll(Selector.from(AlbumInfo.class).where("user_id", "=", userId));
    }

    /** The user's saved folders become exactly the given ones. */
    public void replaceAlbums(String userId, List<AlbumInfo> albums) throws DbException {
        dbUtils.createTableIfNotExist(AlbumInfo.class);
        dbUtils.delete(AlbumInfo.class, WhereBuilder.b("user_id", "=", userId));
        for (AlbumInfo album : albums) {
            dbUtils.save(album);
        }
    }

    /** The stored row of a photo; null for a photo never seen. */
    public UploadFile getUploadFile(String localPath) throws DbException {
        return dbUtils.findById(UploadFile.class, localPath);
    }

    public void saveUploadFile(UploadFile uploadFile) throws DbException {
        dbUtils.saveOrUpdate(uploadFile);
    }
}
