package com.priviren.xcloud.correspondence;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.priviren.xcloud.app.Global;
import com.priviren.xcloud.app.mvp.headportrait.mode.bean.HeadPortraitBean;
import com.priviren.xcloud.constant.PeerConfig;
import com.priviren.xcloud.interfaces.HttpCallback;
import com.priviren.xcloud.model.enumType.CommonCode;
import com.priviren.xcloud.model.enumType.DeviceStateCode;
import com.priviren.xcloud.model.enumType.UserCode;
import com.priviren.xcloud.model.xcloud.ConnectServerResponse;
import com.priviren.xcloud.model.xcloud.Device;

import java.io.IOException;

import com.priviren.xcloud.constant.ConnectionConstant;
import com.priviren.xcloud.correspondence.router.UBusAPI;
import com.priviren.xcloud.model.bases.UbusBaseResponseHeader;
import com.priviren.xcloud.model.enumType.FileCommonCode;
import com.priviren.xcloud.model.enumType.RouterCommonCode;
import com.priviren.xcloud.model.enumType.TransmissionCode;
import com.priviren.xcloud.model.routerubus.TFCard;
import com.priviren.xcloud.model.xcloud.DHCPInfo;
import com.priviren.xcloud.model.xcloud.DirRemoteFile;
import com.priviren.xcloud.model.xcloud.HuntLanDeviceReponse;
import com.priviren.xcloud.model.xcloud.SelectDestLanDevResponse;
import com.priviren.xcloud.model.xcloud.User;
import com.priviren.xcloud.tools.SystemUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * The app's calls to the xCloud account server and to the router's xCloud service.
 */
public class XCloudAPI {

    // ---- cloud calls ----

    /** The token of the cloud session that connectServer opened. */
    private static String cloudToken;

    /**
     * Logs the user in at the cloud: the account and its devices, with SUCCESS_NOT_CONNECTED
     * (devices bound) or FAILED_NO_DEVICE (none); never null.
     */
    public static ConnectServerResponse connectServer(Context context, String userName, String realPwd) {
        JsonObject res = cloudPost("/user/login", "userName", userName, "password", realPwd);
        ConnectServerResponse response = res == null ? new ConnectServerResponse()
                : new Gson().fromJson(res, ConnectServerResponse.class);
        if (res == null) {
            response.setLoginResult(UserCode.LoginResult.FAILED_NET_ERROR);
        } else if (cloudCode(res) != 0) {
            response.setLoginResult(UserCode.LoginResult.FAILED_USERNAME_OR_PWD_ERROR);
        } else {
            cloudToken = res.get("token").getAsString();
            response.setLoginResult(response.getDeviceList() == null || response.getDeviceList().isEmpty()
                    ? UserCode.LoginResult.FAILED_NO_DEVICE : UserCode.LoginResult.SUCCESS_NOT_CONNECTED);
        }
        return response;
    }

    /** Ends the connection to the current device at the cloud; the cloud session stays. */
    public static void disconnectServer(Context context) {
        if (cloudToken != null) {
            cloudPost("/device/disconnect", "token", cloudToken);
        }
    }

    /** Local connection info: for CONN_PROTOCAL_TYPE 0 = LAN, 1 = WAN, -1 = no device connected. */
    public static int connectInfoLocal(CommonCode.ConnInfoOperationCode code) {
        Device device = Global.getInstance().getCurLoginDevice();
        if (code != CommonCode.ConnInfoOperationCode.CONN_PROTOCAL_TYPE || device == null) {
            return -1;
        }
        return device.isLanDevice() ? 0 : 1;
    }

    /** Registers an account; null when the cloud gave no answer. */
    public static UserCode.RegisterUserResult registerUser(String userName, String realPwd) {
        JsonObject res = cloudPost("/user/register", "userName", userName, "password", realPwd);
        if (res == null) {
            return null;
        }
        switch (cloudCode(res)) {
            case 0:
                return UserCode.RegisterUserResult.REGISTER_USER_SUCCESS;
            case -1:
                return UserCode.RegisterUserResult.REGISTER_USER_EMAIL_FORMAT_INVALIDATE;
            case -2:
                return UserCode.RegisterUserResult.REGISTER_USER_EMAIL_EXIST;
            case -3:
                return UserCode.RegisterUserResult.REGISTER_USER_SO_FAST;
            default:
                return null;
        }
    }

    /** Asks the cloud to mail a password reset to the account. */
    public static UserCode.RetrievePasswordResult retrievePassword(String email) {
        JsonObject res = cloudPost("/user/retrieve", "email", email);
        return res == null ? UserCode.RetrievePasswordResult.NET_ERROR
                : UserCode.RetrievePasswordResult.getObject(cloudCode(res));
    }

    /** Asks the cloud for the change-password mail; the callback runs on the main thread. */
    public static void sendChangePsw(final String userName, final String lang,
                                     final HttpCallback<UserCode.RetrievePasswordResult> callback) {
        new Thread() {
            @Override
            public void run() {
                final JsonObject res = cloudPost("/user/change", "userName", userName, "lang", lang);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (res == null) {
                            callback.onFailure(new IOException("no answer"), PeerConfig.CLOUD_URL);
                        } else {
                            callback.onSuccess(UserCode.RetrievePasswordResult.getObject(cloudCode(res)));
                        }
                    }
                });
            }
        }.start();
    }

    /** Connects to one of the user's routers over the WAN through the cloud; null when refused. */
    public static DeviceStateCode.SelectDeviceResult selecetDestWanDev(String ip, int port) {
        JsonObject res = cloudPost("/device/wan", "token", cloudToken, "ip", ip, "port", String.valueOf(port));
        return res != null && cloudCode(res) == 0 ? DeviceStateCode.SelectDeviceResult.SUCCESS : null;
    }

    /**
     * One heartbeat of the cloud session: the address of the router connected over the WAN while
     * the cloud reports it online ("" for none); null when the session is gone or no answer came.
     */
    public static String heartbeat() {
        JsonObject res = cloudToken == null ? null : cloudPost("/heart", "token", cloudToken);
        if (res == null || cloudCode(res) != 0) {
            return null;
        }
        return res.has("wan") && !res.get("wan").isJsonNull() ? res.get("wan").getAsString() : "";
    }

    /** The user's avatar record at the cloud; null when the user has none or no answer came. */
    public static HeadPortraitBean getHeadPortrait(String userId) {
        JsonObject res = cloudPost("/user/head", "userId", userId);
        if (res == null || cloudCode(res) != 0) {
            return null;
        }
        HeadPortraitBean bean = new HeadPortraitBean();
        bean.setUserId(userId);
        bean.setServerHeadUrl(res.get("url").getAsString());
        return bean;
    }

    /** POSTs the key/value pairs as JSON to the cloud; the answer, or null when none came. */
    private static JsonObject cloudPost(String path, String... keyValues) {
        return HttpClientManager.json(HttpClientManager.postSync(PeerConfig.CLOUD_URL + path, args(keyValues).toString()));
    }

    private static int cloudCode(JsonObject res) {
        return res.get("code").getAsInt();
    }

    // ---- router calls ----

    /** DES key shared with the router for the admin password check. */
    private static final String ROUTER_DES_KEY = "xCloudRt";
    /** The token of the last admin check; the account bind that follows it needs it. */
    private static String routerAdminToken;

    /** POSTs a call to the xCloud service of the router at ip; null with no answer. */
    private static JsonObject routerPost(String ip, String call, JsonObject in) {
        return HttpClientManager.json(HttpClientManager.postSync(PeerConfig.routerUrl(ip) + "/xcloud/" + call, in.toString()));
    }

    /** The key/value pairs as a JSON object (cloud and router requests). */
    private static JsonObject args(String... keyValues) {
        JsonObject args = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            args.addProperty(keyValues[i], keyValues[i + 1]);
        }
        return args;
    }

    /** The enum named by the answer's key; null with no answer or an unknown name. */
    private static <E extends Enum<E>> E routerEnum(JsonObject out, String key, Class<E> type) {
        return out == null || !out.has(key) ? null : new Gson().fromJson(out.get(key), type);
    }

    /** Which account the router at ip is bound to. */
    public static RouterCommonCode.QueryLoginAccountInRouterResult queryAcountByBrodcastRemote(Context context, String userName, String ip) {
        RouterCommonCode.QueryLoginAccountInRouterResult result = routerEnum(routerPost(ip, "query_account",
                args("userName", userName)), "result", RouterCommonCode.QueryLoginAccountInRouterResult.class);
        return result == null ? RouterCommonCode.QueryLoginAccountInRouterResult.NET_ERROR : result;
    }

    /** DES-encrypts the router admin password (Base64). */
    public static String getDesEncrypt(String password) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ROUTER_DES_KEY.getBytes("UTF-8"), "DES"));
            return Base64.encodeToString(cipher.doFinal(password.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /** Checks the router's admin account; the password as getDesEncrypt gives it. */
    public static RouterCommonCode.VertifyRouterAccountRemoteResult vertifyRouterAccountByBrodcastRemote(Context context, String account, String encryptPassword, String ip) {
        JsonObject out = routerPost(ip, "verify_admin", args("account", account, "password", encryptPassword));
        RouterCommonCode.VertifyRouterAccountRemoteResult result = routerEnum(out, "result",
                RouterCommonCode.VertifyRouterAccountRemoteResult.class);
        if (result == null) {
            return RouterCommonCode.VertifyRouterAccountRemoteResult.RESULT_NET_ERROR;
        }
        routerAdminToken = out.has("token") ? out.get("token").getAsString() : null;
        return result;
    }

    /** Binds the logged-in account to the router at ip, after a successful admin check. */
    public static UserCode.LoginAccountInRouterResult loginAccountInRouterByBrodcastRemote(Context context, String userName, String password, String ip) {
        User user = Global.getInstance().getUser();
        UserCode.LoginAccountInRouterResult result = routerEnum(routerPost(ip, "login_account",
                args("token", routerAdminToken, "userId", user == null ? null : user.getUserId(),
                        "userName", userName, "password", password)), "result", UserCode.LoginAccountInRouterResult.class);
        return result == null ? UserCode.LoginAccountInRouterResult.NET_ERROR : result;
    }

    /** The xCloud devices on the LAN (asked at the Wi-Fi gateway); isRouter keeps routers and downloaders only. */
    public static HuntLanDeviceReponse findLanDeviceByBrodcastRemote(Context context, String xc_uid, String password, boolean isRouter) {
        DHCPInfo dhcpInfo = SystemUtil.getDHCPInfo(context);
        JsonObject out = routerPost(dhcpInfo == null ? null : dhcpInfo.getGateway(), "discover",
                args("uid", xc_uid, "pwd", password));
        if (out == null) {
            return null;
        }
        HuntLanDeviceReponse reponse = new Gson().fromJson(out, HuntLanDeviceReponse.class);
        for (Iterator<Device> it = reponse.getList().iterator(); isRouter && it.hasNext(); ) {
            if (it.next().getDeviceType() == null) {
                it.remove();
            }
        }
        return reponse;
    }

    /**
     * Connects to the router at ip over the LAN: the router maps the user to its bound account,
     * then the ubus login opens the session (ConnectionConstant.SESSIONID). Never null.
     */
    public static SelectDestLanDevResponse selectDestLanDevRemote(Context context, String uuid, String ip, int port, String xc_uid, String password) {
        JsonObject out = routerPost(ip, "select_dev", args("uuid", uuid, "uid", xc_uid, "pwd", password));
        SelectDestLanDevResponse response = new Gson().fromJson(out == null ? new JsonObject() : out, SelectDestLanDevResponse.class);
        if (response.getErrorCode() == CommonCode.LanConnectResult.SUCCESS_USER_MAPPING
                && !UBusAPI.login(ip, xc_uid, password)) {
            return new SelectDestLanDevResponse();
        }
        return response;
    }

    /** Connects to a downloader at ip over the LAN; null with no answer. */
    public static UbusBaseResponseHeader SelectDestLanXzbRemote(String ip, int port, int deviceType) {
        JsonObject in = new JsonObject();
        in.addProperty("deviceType", deviceType);
        JsonObject out = routerPost(ip, "select_xzb", in);
        return out == null ? null : new Gson().fromJson(out, UbusBaseResponseHeader.class);
    }

    /** Registers this phone with the current router. */
    public static void initRouter(int versionCode, String serNum, int clientType, String uuid, String phoneName, String xc_uid, String password) {
        JsonObject in = args("serNum", serNum, "uuid", uuid, "phoneName", phoneName, "uid", xc_uid, "pwd", password);
        in.addProperty("versionCode", versionCode);
        in.addProperty("clientType", clientType);
        routerPost(UBusAPI.routerIp(), "init", in);
    }

    /**
     * Video scan of a folder of the router's cards; path is {"MountPoint":"<folder>"}. The detail
     * status is 1 while the router still scans (ask again), 0 when done. Null with no answer.
     */
    public static DirRemoteFile getRemoteVideo(String path) {
        JsonObject in = JsonParser.parseString(path).getAsJsonObject();
        in.addProperty("session", ConnectionConstant.SESSIONID);
        JsonObject out = routerPost(UBusAPI.routerIp(), "video_scan", in);
        return out == null ? null : new Gson().fromJson(out, DirRemoteFile.class);
    }

    /** MD5 of a file on the router's cards; empty when it is not there, null with no answer. */
    public static String getFileMd5Remote(String path) {
        JsonObject out = routerPost(UBusAPI.routerIp(), "file_md5", args("session", ConnectionConstant.SESSIONID, "path", path));
        return out == null ? null : out.get("md5").getAsString();
    }

    /** Deletes a folder or file on the router's cards; null when not done. */
    public static FileCommonCode.DelFileState delDirOrFileRemote(String path) {
        return routerEnum(routerPost(UBusAPI.routerIp(), "delete", args("session", ConnectionConstant.SESSIONID, "path", path)),
                "state", FileCommonCode.DelFileState.class);
    }

    /** Uploads a local file into remoteDir ("<card>:/xcloud/pic") of the router; md5 of its bytes. Null with no answer. */
    public static TransmissionCode.TransmissionResult uploadFileRemote(String localPath, String remoteDir, String md5) {
        File file = new File(localPath);
        JsonObject out = null;
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] data = new byte[(int) in.length()];
            in.readFully(data);
            String url = PeerConfig.routerUrl(UBusAPI.routerIp()) + "/xcloud/upload?session="
                    + URLEncoder.encode(ConnectionConstant.SESSIONID, "UTF-8") + "&dir=" + URLEncoder.encode(remoteDir, "UTF-8")
                    + "&name=" + URLEncoder.encode(file.getName(), "UTF-8") + "&md5=" + URLEncoder.encode(md5, "UTF-8");
            out = HttpClientManager.json(HttpClientManager.postBytesSync(url, "application/octet-stream", data));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (out == null) {
            return null; // no answer: a network error
        }
        TransmissionCode.TransmissionResult result = routerEnum(out, "result", TransmissionCode.TransmissionResult.class);
        return result == null ? TransmissionCode.TransmissionResult.FAILED_NO_TRAN : result;
    }

    /** The current router's storage cards (empty with no answer); getxSource() marks the backup card. */
    public static List<TFCard> getTFCardList() {
        JsonObject out = routerPost(UBusAPI.routerIp(), "cards", new JsonObject());
        List<TFCard> list = new ArrayList<TFCard>();
        if (out != null) {
            list.addAll(Arrays.asList(new Gson().fromJson(out.get("list"), TFCard[].class)));
        }
        return list;
    }

}
