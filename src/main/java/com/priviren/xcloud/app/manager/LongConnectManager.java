package com.priviren.xcloud.app.manager;

import com.priviren.xcloud.correspondence.XCloudAPI;
import com.priviren.xcloud.tools.XLog;

/**
 * 长连接管理: the heartbeat to the cloud server while a user is logged in, which keeps the
 * cloud session alive.
 */
public class LongConnectManager {

    private static final long HEART_INTERVAL = 30000;
    private static LongConnectManager instance;
    private Thread heartThread;

    private LongConnectManager() {
    }

    public synchronized static LongConnectManager getInstance() {
        if (instance == null) {
            instance = new LongConnectManager();
        }
        return instance;
    }

    /** Starts the heartbeat thread, unless it is running. */
    public synchronized void startHeart() {
        if (heartThread != null && heartThread.isAlive()) {
            return;
        }
        heartThread = new Thread() {
            @Override
            public void run() {
                while (!isInterrupted()) {
                    if (!XCloudAPI.heartbeat()) {
                        XLog.d("心跳失败");
                    }
                    try {
                        Thread.sleep(HEART_INTERVAL);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        heartThread.start();
    }

    /** Stops the heartbeat thread. */
    public synchronized void stopHeart() {
        if (heartThread != null) {
            heartThread.interrupt();
            heartThread = null;
        }
    }
}
