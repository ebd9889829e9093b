package com.priviren.xcloud.app.tools;

import com.priviren.xcloud.constant.ConnectionConstant;

/**
 * Name tests for the video scan of the router's disks.
 */
public class FilterUtils {

    /**
     * True when the folder name is one of the scanned folders (ConnectionConstant.SPECIALLIST).
     */
    public static boolean filterFolder(String folderName) {
        for (String special : ConnectionConstant.SPECIALLIST) {
            if (special.equalsIgnoreCase(folderName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the path has anything to do with a Blu-ray (BDMV) structure.
     */
    public static boolean isBdmv(String path) {
        return path != null && path.toLowerCase().contains("bdmv");
    }

    /**
     * True when the path is a .bdmv file, e.g. ".../BDMV/index.bdmv".
     */
    public static boolean isEndBdmv(String path) {
        return path != null && path.toLowerCase().endsWith(".bdmv");
    }
}
