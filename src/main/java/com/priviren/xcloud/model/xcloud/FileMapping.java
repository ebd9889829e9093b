package com.priviren.xcloud.model.xcloud;

import com.priviren.xcloud.model.bases.Domain;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A mapping of a phone file to its copy on the router (table kept for the schema; no caller reads it yet).
 */
@Table(name = "file_mapping")
public class FileMapping extends Domain {
    private static final long serialVersionUID = 1L;
    @Id(column = "id")
    private int id;
}
