package com.priviren.xcloud.model.xcloud;

import com.priviren.xcloud.model.bases.Domain;

import java.util.List;

/**
 * The scan state (0 done, 1 still scanning, 2 other) and the entries found so far.
 */
public class DirRemoteDetailsContent extends Domain {
    private static final long serialVersionUID = 1L;
    private int status;
    private List<DirRemoteDetailsList> list;

    public int getStatus() {
        return status;
    }

    public List<DirRemoteDetailsList> getList() {
        return list;
    }
}
