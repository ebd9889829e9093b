package com.priviren.xcloud.model.routerubus;

import com.priviren.xcloud.model.bases.Domain;

/**
 * The router's answer to forgetting an offline device (filled by Gson): status 0 is done. A new
 * one (no answer) keeps -1.
 */
public class DeleteOfflineDeviceResponse extends Domain {
    private static final long serialVersionUID = 1L;
    private int status = -1;

    public int getStatus() {
        return status;
    }
}
