package com.priviren.xcloud.model;

import com.priviren.xcloud.model.bases.Domain;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A search keyword the user typed (table kept for the schema; no caller reads it yet).
 */
@Table(name = "keywords_search")
public class KeywordsSearchModel extends Domain {
    private static final long serialVersionUID = 1L;
    @Id(column = "id")
    private int id;
}
