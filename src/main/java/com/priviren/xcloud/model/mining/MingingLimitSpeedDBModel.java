package com.priviren.xcloud.model.mining;

import com.priviren.xcloud.model.bases.Domain;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A speed limit of the router's mining (table kept for the schema; no caller reads it yet).
 */
@Table(name = "mining_limit_speed")
public class MingingLimitSpeedDBModel extends Domain {
    private static final long serialVersionUID = 1L;
    @Id(column = "id")
    private int id;
}
