package com.priviren.xcloud.model.enumType;

/**
 * Answers of the cloud account calls.
 */
public class UserCode {

    public enum LoginResult {
        SUCCESS_AND_CONNECTED, SUCCESS_NOT_CONNECTED, FAILED_NO_DEVICE,
        FAILED_USERNAME_OR_PWD_ERROR, FAILED_NET_ERROR
    }

    public enum RegisterUserResult {
        REGISTER_USER_SUCCESS, REGISTER_USER_EMAIL_FORMAT_INVALIDATE, REGISTER_USER_EMAIL_EXIST,
        REGISTER_USER_SO_FAST
    }

    /**
     * The server's codes of the password mail calls; NET_ERROR and NET_ERROR_RETRY are the
     * client's own (no answer).
     */
    public enum RetrievePasswordResult {
        RETRIEVE_PASSWORD_SUCCESS(0),
        RETRIEVE_PASSWORD_EMAIL_FORMAT_INVALIDATE(-7),
        RETRIEVE_PASSWORD_NOT_POST(-8),
        RETRIEVE_PASSWORD_POST_VALUE_IS_NONE(-9),
        RETRIEVE_PASSWORD_EMAIL_NOT_EXIST(-13),
        RETRIEVE_PASSWORD_CREATE_EMAIL_VALIDATE_CODE_ERROR(-17),
        RETRIEVE_PASSWORD_EMAIL_SEND_FAILED(-18),
        RETRIEVE_PASSWORD_BEYOND_LIMIT_TODAY(-19),
        RETRIEVE_PASSWORD_LANGUAGE_ERROR(-24),
        NET_ERROR(-98),
        NET_ERROR_RETRY(-99);

        private int value;

        RetrievePasswordResult(int value) {
            this.value = value;
        }

        /** The result of a server code, or null for a code not listed. */
        public static RetrievePasswordResult getObject(int value) {
            for (RetrievePasswordResult result : values()) {
                if (result.value == value) {
                    return result;
                }
            }
            return null;
        }
    }

    /** Answer of binding the account on the router. */
    public enum LoginAccountInRouterResult {
        SUCCESS, BIND_BY_OTHER, BIND_BY_SELF, NET_ERROR, PARAM_ERROR
    }
}
