package com.priviren.xcloud.model.xcloud;

import com.priviren.xcloud.model.bases.Domain;
import com.priviren.xcloud.model.enumType.FileCommonCode;

import java.util.List;

/**
 * A video file (or folder) on the router as the video screens show it: its folder path, name,
 * kind, time (s), size (bytes), subtitles, and whether it is chosen.
 */
public class RemoteFilesDetailsFields extends Domain {
    private static final long serialVersionUID = 1L;
    private String fileName;
    private String filePath;
    private int fileType;// FileCommonCode.RemoteFileType value
    private long fileData;
    private long fileSize;
    private List<String> subTitles;
    private boolean isSelect;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public FileCommonCode.RemoteFileType getFileType() {
        return FileCommonCode.RemoteFileType.getObject(fileType);
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setFileData(long fileData) {
        this.fileData = fileData;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setSubTitles(List<String> subTitles) {
        this.subTitles = subTitles;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
