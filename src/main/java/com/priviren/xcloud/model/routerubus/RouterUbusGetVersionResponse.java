package com.priviren.xcloud.model.routerubus;

import com.priviren.xcloud.model.bases.Domain;

/**
 * The router's firmware version (filled by Gson), e.g. distrib_release "3.2.169.00".
 */
public class RouterUbusGetVersionResponse extends Domain {
    private static final long serialVersionUID = 1L;
    private String distrib_release;
    private int routerType;// the router's hardware type

    public String getDistrib_release() {
        return distrib_release;
    }

    public int getRouterType() {
        return routerType;
    }
}
