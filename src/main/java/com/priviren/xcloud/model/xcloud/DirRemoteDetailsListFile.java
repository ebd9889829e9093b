package com.priviren.xcloud.model.xcloud;

import com.priviren.xcloud.model.bases.Domain;
import com.priviren.xcloud.model.enumType.FileCommonCode;

import java.util.List;

/**
 * A file inside a scanned folder (absolute path in name). Time in seconds, size in bytes.
 */
public class DirRemoteDetailsListFile extends Domain {
    private static final long serialVersionUID = 1L;
    private String name;
    private int type;// FileCommonCode.RemoteFileType value
    private long modifyTime;
    private long size;
    private List<String> subTitles;

    public String getName() {
        return name;
    }

    public FileCommonCode.RemoteFileType getType() {
        return FileCommonCode.RemoteFileType.getObject(type);
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public long getSize() {
        return size;
    }

    public List<String> getSubTitles() {
        return subTitles;
    }
}
