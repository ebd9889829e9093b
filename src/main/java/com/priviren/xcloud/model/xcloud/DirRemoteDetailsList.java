package com.priviren.xcloud.model.xcloud;

import com.priviren.xcloud.model.bases.Domain;
import com.priviren.xcloud.model.enumType.FileCommonCode;

import java.util.List;

/**
 * One entry of the scan: a video file or a folder (its absolute path ends with "/") with the
 * video files in it. Time in seconds, size in bytes.
 */
public class DirRemoteDetailsList extends Domain {
    private static final long serialVersionUID = 1L;
    private String name;
    private int type;// FileCommonCode.RemoteFileType value
    private long modifyTime;
    private long size;
    private List<String> subTitles;
    private List<DirRemoteDetailsListFile> files;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FileCommonCode.RemoteFileType getType() {
        return FileCommonCode.RemoteFileType.getObject(type);
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public List<String> getSubTitles() {
        return subTitles;
    }

    public void setSubTitles(List<String> subTitles) {
        this.subTitles = subTitles;
    }

    public List<DirRemoteDetailsListFile> getFiles() {
        return files;
    }
}
