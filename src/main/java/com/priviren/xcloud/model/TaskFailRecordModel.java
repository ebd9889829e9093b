package com.priviren.xcloud.model;

import com.priviren.xcloud.model.bases.Domain;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A download task that failed (table kept for the schema; no caller reads it yet).
 */
@Table(name = "task_fail_record")
public class TaskFailRecordModel extends Domain {
    private static final long serialVersionUID = 1L;
    @Id(column = "id")
    private int id;
}
