package com.priviren.xcloud.model.routerubus;

import com.priviren.xcloud.model.bases.Domain;
import com.priviren.xcloud.model.enumType.FileCommonCode;
import com.priviren.xcloud.model.enumType.RouterCommonCode;

/**
 * A storage card of the router (filled by Gson). Sizes are in KB.
 */
public class TFCard extends Domain {
    private static final long serialVersionUID = 1L;
    private String name;// e.g. "sda1"
    private String mountDir;// e.g. "/mnt/sda1"
    private String xunleiPath;// the Xunlei drive of the card, e.g. "C:/"
    private long size;
    private long free;
    private FileCommonCode.FileSystemType type;
    private RouterCommonCode.StorageDeviceStatus storageDeviceStatus;
    private boolean xSource;// the card the app backs the photos up to

    public String getName() {
        return name;
    }

    public String getMountDir() {
        return mountDir;
    }

    public String getXunleiPath() {
        return xunleiPath;
    }

    public long getSize() {
        return size;
    }

    public long getFree() {
        return free;
    }

    public FileCommonCode.FileSystemType getType() {
        return type;
    }

    public RouterCommonCode.StorageDeviceStatus getStorageDeviceStatus() {
        return storageDeviceStatus;
    }

    public boolean getxSource() {
        return xSource;
    }
}
