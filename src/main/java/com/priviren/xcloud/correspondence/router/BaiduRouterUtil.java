package com.priviren.xcloud.correspondence.router;

import com.google.gson.JsonObject;
import com.priviren.xcloud.constant.PeerConfig;
import com.priviren.xcloud.correspondence.HttpClientManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The web admin of the Baidu-model router at the Wi-Fi gateway: its session, the admin login and
 * the replacement of its firmware by the app's (download, upload, flash). Blocking calls.
 */
public class BaiduRouterUtil {

    public enum TryGetSessionResult {
        NOT_BAIDU, NET_ERROR, AUTULOGIN_OK, NEED_LOGIN
    }

    /** The admin password of a Baidu router as it leaves the factory. */
    private static final String DEFAULT_PASSWORD = "admin";

    private static BaiduRouterUtil instance;

    private String gateway;
    private String stok;// session of the admin login

    public static synchronized BaiduRouterUtil getInstance() {
        if (instance == null) {
            instance = new BaiduRouterUtil();
        }
        return instance;
    }

    private String url(String path) {
        return PeerConfig.routerUrl(gateway) + path;
    }

    /** Whether the gateway is a Baidu router, and if so whether the factory password logs in. */
    public TryGetSessionResult TryGetSession(String gateway) {
        this.gateway = gateway;
        JsonObject info = HttpClientManager.json(HttpClientManager.getSync(url("/web/info")));
        if (info == null) {
            return TryGetSessionResult.NET_ERROR;
        }
        if (!info.has("model") || !"Baidu".equals(info.get("model").getAsString())) {
            return TryGetSessionResult.NOT_BAIDU;
        }
        return LoginBaiduRouterByHttp(gateway, "root", DEFAULT_PASSWORD)
                ? TryGetSessionResult.AUTULOGIN_OK : TryGetSessionResult.NEED_LOGIN;
    }

    public boolean LoginBaiduRouterByHttp(String gateway, String user, String password) {
        this.gateway = gateway;
        JsonObject in = new JsonObject();
        in.addProperty("username", user);
        in.addProperty("password", password);
        JsonObject out = HttpClientManager.json(HttpClientManager.postSync(url("/baidu/login"), in.toString()));
        if (out == null || !out.has("stok")) {
            return false;
        }
        stok = out.get("stok").getAsString();
        return true;
    }

    /** Downloads the app's firmware into the file. */
    public boolean download(String path) {
        byte[] data = HttpClientManager.getBytesSync(PeerConfig.FIRMWARE_URL);
        if (data == null || data.length == 0) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The firmware version the router runs, or null when not logged in. */
    public String GetBaiduFWVersion() {
        JsonObject out = HttpClientManager.json(HttpClientManager.getSync(url("/baidu/version?stok=" + stok)));
        return out == null || !out.has("version") ? null : out.get("version").getAsString();
    }

    public boolean UploadFW(String path) {
        byte[] data;
        try (RandomAccessFile file = new RandomAccessFile(new File(path), "r")) {
            data = new byte[(int) file.length()];
            file.readFully(data);
        } catch (IOException e) {
            return false;
        }
        JsonObject out = HttpClientManager.json(HttpClientManager.postBytesSync(url("/baidu/upload?stok=" + stok),
                "application/octet-stream", data));
        return out != null && out.has("success") && out.get("success").getAsBoolean();
    }

    /** Flashes the uploaded firmware; the router reboots afterwards. */
    public boolean UpdateFW() {
        JsonObject out = HttpClientManager.json(HttpClientManager.postSync(url("/baidu/flash?stok=" + stok), "{}"));
        return out != null && out.has("success") && out.get("success").getAsBoolean();
    }
}
