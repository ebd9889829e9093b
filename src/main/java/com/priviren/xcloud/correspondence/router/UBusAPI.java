package com.priviren.xcloud.correspondence.router;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.priviren.xcloud.app.Global;
import com.priviren.xcloud.app.XCloudApplication;
import com.priviren.xcloud.constant.ConnectionConstant;
import com.priviren.xcloud.constant.PeerConfig;
import com.priviren.xcloud.correspondence.HttpClientManager;
import com.priviren.xcloud.model.routerubus.BlackByMacFilterResponse;
import com.priviren.xcloud.model.routerubus.DeleteOfflineDeviceResponse;
import com.priviren.xcloud.model.routerubus.GetXunleiInfoResponse;
import com.priviren.xcloud.model.routerubus.NetSpeedTestResponse;
import com.priviren.xcloud.model.routerubus.RouterUbusGetVersionResponse;
import com.priviren.xcloud.model.routerubus.RouterXcloudUbusLanIpResponse;
import com.priviren.xcloud.model.xcloud.DHCPInfo;
import com.priviren.xcloud.model.xcloud.Device;
import com.priviren.xcloud.tools.SystemUtil;

/**
 * The router's ubus JSON-RPC API (POST http://<router>:<port>/ubus), blocking. Calls carry
 * the session of the login (ConnectionConstant.SESSIONID); the anonymous session reaches only the
 * public objects. A call with no answer gives a response that is not a success.
 */
public class UBusAPI {

    private static final Gson GSON = new Gson();

    /** The current device's address, else the Wi-Fi gateway. */
    public static String routerIp() {
        Device device = Global.getInstance().getCurLoginDevice();
        if (device != null && !TextUtils.isEmpty(device.getIp())) {
            return device.getIp();
        }
        DHCPInfo dhcpInfo = SystemUtil.getDHCPInfo(XCloudApplication.getInstance());
        return dhcpInfo == null ? null : dhcpInfo.getGateway();
    }

    private static JsonObject call(String session, String object, String method, JsonObject args) {
        return call(routerIp(), session, object, method, args);
    }

    /** One call; the data of a [0, data] answer, an empty object for [0], null otherwise. */
    private static JsonObject call(String ip, String session, String object, String method, JsonObject args) {
        JsonArray params = new JsonArray();
        params.add(session);
        params.add(object);
        params.add(method);
        params.add(args == null ? new JsonObject() : args);
        JsonObject req = new JsonObject();
        req.addProperty("jsonrpc", "2.0");
        req.addProperty("id", 1);
        req.addProperty("method", "call");
        req.add("params", params);
        JsonObject answer = HttpClientManager.json(HttpClientManager.postSync(PeerConfig.routerUrl(ip) + "/ubus", req.toString()));
        try {
            JsonArray result = answer.getAsJsonArray("result");
            if (result.get(0).getAsInt() != 0) {
                return null;
            }
            return result.size() > 1 ? result.get(1).getAsJsonObject() : new JsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    private static <T> T call(Class<T> type, String session, String object, String method, JsonObject args) {
        JsonObject data = call(session, object, method, args);
        return GSON.fromJson(data == null ? new JsonObject() : data, type);
    }

    private static JsonObject args(String... keyValues) {
        JsonObject args = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            args.addProperty(keyValues[i], keyValues[i + 1]);
        }
        return args;
    }

    /** Logs in to the router at ip (admin "root" or the bound account) and keeps the session. */
    public static boolean login(String ip, String userName, String password) {
        JsonObject data = call(ip, ConnectionConstant.SESSIONID, "session", "login",
                args("username", userName, "password", password));
        if (data == null || !data.has("ubus_rpc_session")) {
            return false;
        }
        ConnectionConstant.SESSIONID = data.get("ubus_rpc_session").getAsString();
        return true;
    }

    public static boolean routerReboot() {
        return call(ConnectionConstant.SESSIONID, "system", "reboot", null) != null;
    }

    /** Restores the factory settings. */
    public static boolean routerReSetStart() {
        return call(ConnectionConstant.SESSIONID, "system", "reset", null) != null;
    }

    /** action "start" starts the router's speed test, "status" reads its current step. */
    public static NetSpeedTestResponse netSpeedTest(String session, String action) {
        return call(NetSpeedTestResponse.class, session, "netspeed", action, null);
    }

    /** flag "1" puts the MAC on the policy's list, "0" takes it off. */
    public static BlackByMacFilterResponse blackDeviceFilterByMac(String session, String mac, String policy, String flag) {
        return call(BlackByMacFilterResponse.class, session, "wireless", "black_filter",
                args("mac", mac, "policy", policy, "flag", flag));
    }

    /** Forgets an offline device; status 0 done. */
    public static DeleteOfflineDeviceResponse deleteOfflineDevice(String mac) {
        return call(DeleteOfflineDeviceResponse.class, ConnectionConstant.SESSIONID, "devices", "delete_offline",
                args("mac", mac));
    }

    public static GetXunleiInfoResponse getXunleiActivityKey() {
        return call(GetXunleiInfoResponse.class, ConnectionConstant.SESSIONID, "xunlei", "get_key", null);
    }

    public static boolean IsXunleiExist() {
        JsonObject data = call(ConnectionConstant.SESSIONID, "xunlei", "exist", null);
        return data != null && data.has("exist") && data.get("exist").getAsBoolean();
    }

    public static boolean InstallXunlei() {
        return call(ConnectionConstant.SESSIONID, "xunlei", "install", null) != null;
    }

    /** 0 not installed, 1 installing, 2 installed; -1 no answer. */
    public static int CheckXunleiInstallState() {
        JsonObject data = call(ConnectionConstant.SESSIONID, "xunlei", "install_state", null);
        return data != null && data.has("state") ? data.get("state").getAsInt() : -1;
    }

    /** The router's LAN interface (its MAC); open to the anonymous session. */
    public static RouterXcloudUbusLanIpResponse getRouterXcloudUbusLanIp(String session) {
        return call(RouterXcloudUbusLanIpResponse.class, session, "xcloud", "lan_ip", null);
    }

    /** The xCloud firmware's version, or null when the router has no xCloud firmware. */
    public static RouterUbusGetVersionResponse getRouterVersion(String session) {
        JsonObject data = call(session, "xcloud", "version", null);
        return data == null ? null : GSON.fromJson(data, RouterUbusGetVersionResponse.class);
    }

    /** Whether the router is set up; null with no answer. */
    public static Boolean getRouterIsSetting(String session) {
        JsonObject data = call(session, "xcloud", "is_setting", null);
        return data == null || !data.has("initialized") ? null : data.get("initialized").getAsBoolean();
    }
}
