package com.priviren.xcloud.model.routerubus;

import com.priviren.xcloud.model.bases.Domain;

/**
 * The router's LAN interface (filled by Gson); macaddr like "aa:bb:cc:dd:ee:ff", "" when unknown.
 */
public class RouterXcloudUbusLanIpResponse extends Domain {
    private static final long serialVersionUID = 1L;
    private String macaddr = "";

    public String getMacaddr() {
        return macaddr;
    }
}
