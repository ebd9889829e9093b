package com.priviren.xcloud.model.routerubus;

import com.priviren.xcloud.model.bases.Domain;
import com.priviren.xcloud.model.enumType.RouterCommonCode;

/**
 * The router's speed test answer (filled by Gson): latency in ms, rates in KB/s. A new one (no
 * answer) is not a success.
 */
public class NetSpeedTestResponse extends Domain {
    private static final long serialVersionUID = 1L;
    private boolean success;
    private RouterCommonCode.NetSpeedTestType netSpeedTestType;
    private String latency;
    private String down_rate;
    private String up_rate;

    public boolean isSuccess() {
        return success;
    }

    public RouterCommonCode.NetSpeedTestType getNetSpeedTestType() {
        return netSpeedTestType;
    }

    public String getLatency() {
        return latency;
    }

    public String getDown_rate() {
        return down_rate;
    }

    public String getUp_rate() {
        return up_rate;
    }

    @Override
    public String toString() {
        return "NetSpeedTestResponse{success=" + success + ", netSpeedTestType=" + netSpeedTestType
                + ", latency='" + latency + "', down_rate='" + down_rate + "', up_rate='" + up_rate
                + "'}";
    }
}
