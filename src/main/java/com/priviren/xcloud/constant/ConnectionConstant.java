package com.priviren.xcloud.constant;

/**
 * Values of the connection to the router.
 */
public class ConnectionConstant {
    /** The ubus session of the router login; the anonymous session until the login sets it. */
    public static String SESSIONID = "00000000000000000000000000000000";

    /** The folders under a card's mount point that hold the videos (the download folders). */
    public static final String[] SPECIALLIST = {"XDOWNLOAD", "TDDOWNLOAD"};

    /** The default folder names a router path may carry in place of the configured ones. */
    public static final String[] REMOTE_FOLER_DEFAULT_ALL = {"$XDOWNLOAD$", "$TDDOWNLOAD$"};
}
