package com.priviren.xcloud.tools;

import android.os.Environment;

import java.text.DecimalFormat;

public class FileUtil {

    private static final String[] TRANS_UNITS = {"B/s", "KB/s", "MB/s", "GB/s"};
    private static final String[] DISK_UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * A speed in bytes per second as {value, unit}, e.g. 1536 gives {"1.5", "KB/s"}.
     */
    public static String[] getTransUnit(long bytesPerSec) {
        return format(bytesPerSec, TRANS_UNITS);
    }

    /**
     * A size in bytes as {value, unit}, e.g. 1073741824 gives {"1", "GB"}.
     */
    public static String[] getDiskUnitFormat(long bytes) {
        return format(bytes, DISK_UNITS);
    }

    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    private static String[] format(long size, String[] units) {
        double value = size;
        int i = 0;
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        return new String[]{new DecimalFormat("0.##").format(value), units[i]};
    }
}
