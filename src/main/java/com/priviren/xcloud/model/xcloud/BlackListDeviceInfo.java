package com.priviren.xcloud.model.xcloud;

import com.priviren.xcloud.model.bases.Domain;

/**
 * A device on the router's black list (filled by Gson).
 */
public class BlackListDeviceInfo extends Domain {
    private static final long serialVersionUID = 1L;
    private String mac;
    private String name;

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }
}
