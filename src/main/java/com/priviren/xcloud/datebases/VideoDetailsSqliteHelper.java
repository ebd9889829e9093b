package com.priviren.xcloud.datebases;

import android.content.Context;

import com.priviren.xcloud.model.xcloud.VideoSeriesInfo;
import com.lidroid.xutils.exception.DbException;

/**
 * The last episode played in each video folder.
 */
public class VideoDetailsSqliteHelper extends DBHepler {

    public VideoDetailsSqliteHelper(Context context) {
        super(context);
    }

    /** The episode last played in the folder; null when none. */
    public VideoSeriesInfo getByUrlSeries(String videoDir) throws DbException {
        return dbUtils.findById(VideoSeriesInfo.class, videoDir);
    }

    /** Stores the episode as the last played of its folder. */
    public void saveDetails(VideoSeriesInfo videoSeriesInfo) throws DbException {
        synchronized (VideoDetailsSqliteHelper.class) {
            dbUtils.saveOrUpdate(videoSeriesInfo);
        }
    }
}
