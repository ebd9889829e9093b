package com.priviren.xcloud.model.routerubus;

import com.priviren.xcloud.model.bases.Domain;

/**
 * The router's answer to a black-list filter change (filled by Gson). A new one (no answer) is not
 * a success.
 */
public class BlackByMacFilterResponse extends Domain {
    private static final long serialVersionUID = 1L;
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
