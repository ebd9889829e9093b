package com.priviren.xcloud.app.widget.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.priviren.xcloud.app.manager.LongConnectManager;
import com.priviren.xcloud.app.manager.StorageManager;
import com.priviren.xcloud.app.manager.UploadQueueManager;
import com.priviren.xcloud.app.manager.XunleiDownloadManager;

/**
 * Connection service. DeviceManager stops the long connection before connecting a device and
 * starts this service with action "21" once connected: it starts the long connection (heartbeat)
 * again for the new device, the check of its storage cards, the photo backup and the user's
 * stored Xunlei login.
 */
public class ConnService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "21".equals(intent.getAction())) {
            LongConnectManager.getInstance().startHeart();
            StorageManager.getInstance().startStorageCheck();
            UploadQueueManager.getInstance().getUploadSncFile(this);
            XunleiDownloadManager.getInstance().refreshThunderToken(this);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
