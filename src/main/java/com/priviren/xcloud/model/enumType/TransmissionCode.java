package com.priviren.xcloud.model.enumType;

/**
 * Codes of a photo upload to the router.
 */
public class TransmissionCode {

    /** The router's answer to one upload. */
    public enum TransmissionResult {
        SUCCESS, FAILED_ALREADY_TRAN, FAILED_NO_TRAN, FAILED_PAUSE, FAILED_SERVER_REFUSE,
        FAILED_ERROR_USER_INFO, FAILED_NO_JURISDICTION, FAILED_STORAGE_DEVICE_READONLY,
        FAILED_STORAGE_DEVICE_NOT_MOUNT, FAILED_STORAGE_DEVICE_NO_SPACE
    }

    /**
     * State of an upload file, stored as its int code.
     */
    public enum TransmissionStatus {
        TRANSMITING(1),
        FAILED_NO_JURISDICTION(88),
        FAILED_ERROR_USER_INFO(89),
        FAILED_REMOTE_STORAGE_DEVICE_NO_SPACE(93),
        FAILED_REMOTE_STORAGE_DEVICE_READONLY(94),
        FAILED_NET_ERROR(95),
        FAILED_PAUSED_BY_USER(96),
        FAILED_NOT_TRANSFER_AGAIN(97),
        FAILED_LOCAL_FILE_NOT_EXIST(98),
        SUCCESS(100);

        private int value;

        TransmissionStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The status of a code, or null for a code not listed (a file not tried yet). */
        public static TransmissionStatus getObject(int value) {
            for (TransmissionStatus status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return null;
        }
    }
}
