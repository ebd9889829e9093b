package com.priviren.xcloud.constant;

/**
 * The one place every outside address comes from. Each value is read once and may be
 * overridden by the Java system property named beside it (runs and tests point them at the
 * stand-in server of stubs/).
 */
public final class PeerConfig {
    /** The xCloud account server (register, login, device list, mails, WAN connect). */
    public static final String CLOUD_URL = get("xcloud.cloud.url", "https://cloud.example");
    /** The router's LAN port; its address is the Wi-Fi gateway. */
    public static final int ROUTER_PORT = Integer.parseInt(get("xcloud.router.port", "80"));
    /** A path before the router's own paths (none on a router). */
    public static final String ROUTER_PATH = get("xcloud.router.path", "");
    /** The Xunlei remote-download cloud (login page, tokens, devices, tasks). */
    public static final String XUNLEI_URL = get("xcloud.xunlei.url", "http://open.yuancheng.xunlei.com");
    /** The MAC vendor page, %1$s being the MAC address. */
    public static final String MAC_VENDOR_URL = get("xcloud.macvendor.url", "https://mac.51240.com/%1$s__mac/");
    /** The firmware file for the Baidu-model router. */
    public static final String FIRMWARE_URL = get("xcloud.firmware.url", "https://cloud.example/firmware/newifi.bin");
    /** The poster search of the scraper. */
    public static final String SCRAPER_URL = get("xcloud.scraper.url", "https://cloud.example/scraper");

    private PeerConfig() {
    }

    private static String get(String key, String def) {
        return System.getProperty(key, def);
    }

    /** The router's base URL for a gateway address, with the path set by xcloud.router.path. */
    public static String routerUrl(String gateway) {
        return "http://" + gateway + ":" + ROUTER_PORT + ROUTER_PATH;
    }
}
