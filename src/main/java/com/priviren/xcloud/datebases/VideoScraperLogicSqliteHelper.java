package com.priviren.xcloud.datebases;

import android.content.Context;

import com.priviren.xcloud.model.xcloud.RemoteFilesDetails;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * The poster found for each video show name.
 */
public class VideoScraperLogicSqliteHelper extends DBHepler {

    public VideoScraperLogicSqliteHelper(Context context) {
        super(context);
    }

    /** Stores the poster (getImageUrl) of the details' show name. */
    public void saveOrUpdate(RemoteFilesDetails details) throws DbException {
        synchronized (VideoScraperLogicSqliteHelper.class) {
            dbUtils.saveOrUpdate(details);
        }
    }

    public List<RemoteFilesDetails> getAll() throws DbException {
        return dbUtils.findAll(RemoteFilesDetails.class);
    }
}
