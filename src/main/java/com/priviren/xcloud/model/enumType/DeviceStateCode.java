package com.priviren.xcloud.model.enumType;

/**
 * Kinds and states of the user's devices.
 */
public class DeviceStateCode {

    public enum DeviceType {
        XROUTER(1), DOWNLOADER(2);

        private int value;

        DeviceType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The type of a stored or sent code, or null for a code not listed. */
        public static DeviceType getObject(int value) {
            for (DeviceType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum DeviceOnlineStatus {
        ONLINE
    }

    /** Answer of a WAN device connect. */
    public enum SelectDeviceResult {
        SUCCESS
    }
}
