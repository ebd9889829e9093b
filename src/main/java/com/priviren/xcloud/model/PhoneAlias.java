package com.priviren.xcloud.model;

import com.priviren.xcloud.model.bases.Domain;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A name the user gave a device of the router (table kept for the schema; no caller reads it yet).
 */
@Table(name = "phone_alias")
public class PhoneAlias extends Domain {
    private static final long serialVersionUID = 1L;
    @Id(column = "id")
    private int id;
}
