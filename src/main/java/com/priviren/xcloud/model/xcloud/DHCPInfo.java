/*
 * Collects the phone's Wi-Fi lease values through setters; it has no table annotations, and only
 * the gateway has a getter, so the gateway is the one value other code reads back.
 */
package com.priviren.xcloud.model.xcloud;

/**
 * The Wi-Fi DHCP lease of the phone; the gateway is the router.
 */
public class DHCPInfo {
    private String ipAddress;
    private String dns1;
    private String dns2;
    private String gateway;
    private String netmask;
    private String serverAddress;
    private int leaseDuration;

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setDns1(String dns1) {
        this.dns1 = dns1;
    }

    public void setDns2(String dns2) {
        this.dns2 = dns2;
    }

    /**
     * Returns null until setGateway has been called.
     */
    public String getGateway() {
        return gateway;
    }

    /**
     * Stores the text as given; nothing here checks that it is a valid address.
     */
    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public void setNetmask(String netmask) {
        this.netmask = netmask;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public void setLeaseDuration(int leaseDuration) {
        this.leaseDuration = leaseDuration;
    }
}
