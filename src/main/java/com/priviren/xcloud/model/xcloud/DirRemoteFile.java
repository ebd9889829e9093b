package com.priviren.xcloud.model.xcloud;

import com.priviren.xcloud.model.bases.UbusBaseResponseHeader;

/**
 * The router's answer to a video scan of one folder (filled by Gson).
 */
public class DirRemoteFile extends UbusBaseResponseHeader {
    private static final long serialVersionUID = 1L;
    private DirRemoteDetailsContent detail;

    public DirRemoteDetailsContent getDetail() {
        return detail;
    }
}
