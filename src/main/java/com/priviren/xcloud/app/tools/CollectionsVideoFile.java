package com.priviren.xcloud.app.tools;

import com.priviren.xcloud.model.xcloud.RemoteFilesDetails;

import java.util.Comparator;

/**
 * Orders the video library by show name, ignoring case.
 */
public class CollectionsVideoFile implements Comparator<RemoteFilesDetails> {

    @Override
    public int compare(RemoteFilesDetails lhs, RemoteFilesDetails rhs) {
        return lhs.getShowName().compareToIgnoreCase(rhs.getShowName());
    }
}
