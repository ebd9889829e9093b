package com.priviren.xcloud.app.mvp.headportrait.listener;

/**
 * Steps of loading the user's avatar.
 */
public interface DownloadHeadStateListener {
    void onDownHeadStart();

    void onLoadHeadFromLocalOver(String localFilePath);

    void onLoadHeadFromServerOver(String localFilePath);

    void onSetDefaultHeadOver();
}
