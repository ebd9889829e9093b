package com.priviren.xcloud.model.xcloud;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.util.List;

/**
 * A title of the video library: a video, or a folder with its episodes in details. The table
 * keeps, per show name, the poster found for it.
 */
@Table(name = "remote_files_details")
public class RemoteFilesDetails extends RemoteFilesDetailsFields {
    private static final long serialVersionUID = 1L;
    @Id(column = "show_name")
    private String showName;
    @Column(column = "image_url")
    private String imageUrl;
    private String localImagePath;
    private List<RemoteFilesDetailsFields> details;

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLocalImagePath() {
        return localImagePath;
    }

    public void setLocalImagePath(String localImagePath) {
        this.localImagePath = localImagePath;
    }

    public List<RemoteFilesDetailsFields> getDetails() {
        return details;
    }

    public void setDetails(List<RemoteFilesDetailsFields> details) {
        this.details = details;
    }
}
