package com.priviren.xcloud.model.xcloud;

import com.priviren.xcloud.model.bases.Domain;
import com.priviren.xcloud.model.enumType.TransmissionCode.TransmissionStatus;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A photo of the phone to back up to the router, with its upload state. Sizes in bytes.
 */
@Table(name = "upload_file")
public class UploadFile extends Domain {
    private static final long serialVersionUID = 1L;
    @Id(column = "upload_file_local_path")
    private String uploadFileLocalPath;
    @Column(column = "md5")
    private String md5;
    @Column(column = "file_size")
    private long fileSize;
    @Column(column = "transferred_file_size")
    private long transferredFileSize;
    @Column(column = "transmission_status")
    private int transmissionStatus;// TransmissionStatus value, 0 before the first try
    private String remoteDir;// target folder on the router, "<card>:/xcloud/pic"; not stored

    public String getUploadFileLocalPath() {
        return uploadFileLocalPath;
    }

    public void setUploadFileLocalPath(String uploadFileLocalPath) {
        this.uploadFileLocalPath = uploadFileLocalPath;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setTransferredFileSize(long transferredFileSize) {
        this.transferredFileSize = transferredFileSize;
    }

    public String getRemoteDir() {
        return remoteDir;
    }

    public void setRemoteDir(String remoteDir) {
        this.remoteDir = remoteDir;
    }

    /** The state of the stored code; null before the first try. */
    public TransmissionStatus getTransmissionStatus() {
        return TransmissionStatus.getObject(transmissionStatus);
    }

    public void setTransmissionStatus(int transmissionStatus) {
        this.transmissionStatus = transmissionStatus;
    }
}
