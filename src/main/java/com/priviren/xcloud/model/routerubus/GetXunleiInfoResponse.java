package com.priviren.xcloud.model.routerubus;

import com.priviren.xcloud.model.bases.Domain;

/**
 * The router's Xunlei plugin state (filled by Gson): whether it is bound and its activation code.
 */
public class GetXunleiInfoResponse extends Domain {
    private static final long serialVersionUID = 1L;
    private boolean bind_ok;
    private String activity_code;

    public boolean isBind_ok() {
        return bind_ok;
    }

    public String getActivity_code() {
        return activity_code;
    }
}
