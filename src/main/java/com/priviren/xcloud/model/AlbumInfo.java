/*
 * Maps one album_info row through the xUtils annotations: a chosen folder path tied to a user id,
 * so several rows can share one user.
 */
package com.priviren.xcloud.model;

import com.priviren.xcloud.model.bases.Domain;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A phone album folder the user chose to back up.
 */
@Table(name = "album_info")
public class AlbumInfo extends Domain {
    private static final long serialVersionUID = 1L;
    /**
     * No accessor touches id; only the table mapping reads and writes this row key.
     */
    @Id(column = "id")
    private int id;
    @Column(column = "user_id")
    private String userId;
    @Column(column = "file_path")
    private String filePath;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
