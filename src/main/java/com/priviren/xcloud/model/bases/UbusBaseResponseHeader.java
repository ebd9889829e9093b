package com.priviren.xcloud.model.bases;

import java.io.Serializable;

/**
 * A router JSON answer (filled by Gson): its header says whether the call worked and its error
 * code.
 */
public class UbusBaseResponseHeader extends Domain {
    private static final long serialVersionUID = 1L;
    private BasicResponseHeader basicResponseHeader;

    public BasicResponseHeader getBasicResponseHeader() {
        return basicResponseHeader;
    }

    public static class BasicResponseHeader implements Serializable {
        private static final long serialVersionUID = 1L;
        private boolean success;
        private int errorCode;

        public boolean isSuccess() {
            return success;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }
}
