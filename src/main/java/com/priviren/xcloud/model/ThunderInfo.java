/*
 * Maps one thunder_info row per user, keyed by user_id, holding an access token and a refresh
 * token, each with its own expiry. The expiries stay strings, so any check against the clock needs
 * the caller to parse them first.
 */
package com.priviren.xcloud.model;

import com.priviren.xcloud.model.bases.Domain;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * The Xunlei cloud tokens of a user. The expiries are epoch seconds, kept as text.
 */
@Table(name = "thunder_info")
public class ThunderInfo extends Domain {
    private static final long serialVersionUID = 1L;
    /**
     * user_id is the primary key, so storing a second set of tokens for the same user targets that
     * user's existing row instead of adding one.
     */
    @Id(column = "user_id")
    private String userId;
    @Column(column = "access_token")
    private String access_token;
    @Column(column = "access_expires")
    private String access_expires;
    @Column(column = "refresh_token")
    private String refresh_token;
    @Column(column = "refresh_expires")
    private String refresh_expires;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    /**
     * The text must be turned into a number, for example with Long.parseLong, and compared with
     * System.currentTimeMillis() / 1000, because the value counts seconds, not milliseconds.
     */
    public String getAccess_expires() {
        return access_expires;
    }

    public void setAccess_expires(String access_expires) {
        this.access_expires = access_expires;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getRefresh_expires() {
        return refresh_expires;
    }

    public void setRefresh_expires(String refresh_expires) {
        this.refresh_expires = refresh_expires;
    }
}
