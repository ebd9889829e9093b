package com.priviren.xcloud.model;

import com.priviren.xcloud.model.bases.Domain;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A push message of the router (table kept for the schema; no caller reads it yet).
 */
@Table(name = "message_info")
public class Message extends Domain {
    private static final long serialVersionUID = 1L;
    @Id(column = "id")
    private int id;
    @Column(column = "umeng_router_mac")
    private String umengRouterMac;
}
