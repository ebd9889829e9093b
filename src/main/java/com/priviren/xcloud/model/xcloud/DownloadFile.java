package com.priviren.xcloud.model.xcloud;

import com.priviren.xcloud.model.bases.Domain;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A file the router downloaded for the user (table kept for the schema; no caller reads it yet).
 */
@Table(name = "download_file")
public class DownloadFile extends Domain {
    private static final long serialVersionUID = 1L;
    @Id(column = "id")
    private int id;
}
