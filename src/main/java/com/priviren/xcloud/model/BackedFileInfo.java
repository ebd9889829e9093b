package com.priviren.xcloud.model;

import com.priviren.xcloud.model.bases.Domain;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A photo already backed up to the router (table kept for the schema; no caller reads it yet).
 */
@Table(name = "backed_file_info")
public class BackedFileInfo extends Domain {
    private static final long serialVersionUID = 1L;
    @Id(column = "id")
    private int id;
}
