package com.priviren.xcloud.model.enumType;

/**
 * Answers and states the router reports.
 */
public class RouterCommonCode {

    /** State of a storage card of the router. */
    public enum StorageDeviceStatus {
        WORKING, FULL, REDONLY, FULL_AND_REDONLY, OFFLINE, OTHER
    }

    /** Which account the router is bound to. */
    public enum QueryLoginAccountInRouterResult {
        NOT_LOGIN, LOGIN_WITH_THIS, LOGIN_WITH_OTHER, NET_ERROR
    }

    /** Step of the router's speed test. */
    public enum NetSpeedTestType {
        UN_START_TEST, START_TEST_SUCESS, RESTART_TEST, TEST_EXCEPTION, GET_NET_DELAY, GET_ALL_DATA,
        TEST_OVER
    }

    /** Answer of the router admin account check. */
    public enum VertifyRouterAccountRemoteResult {
        RESULT_SUCCESS, RESULT_FAILED, RESULT_NET_ERROR, RESULT_PARAMS_ERROR
    }
}
