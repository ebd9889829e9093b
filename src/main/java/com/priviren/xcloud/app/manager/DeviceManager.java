/*
 * Manages the app's device connections: it builds the list of online devices, connects to one, and
 * records it as the current device. Device lists come from the cloud server (WAN) and, on Wi-Fi,
 * from a LAN broadcast; getOnlineDeviceListByUser merges them so a device seen on both is listed
 * once, as its LAN entry. The three connect methods share one sequence. Each first tears down any
 * current device's storage, upload, download and server work and stops the heartbeat. On success
 * it marks and persists the device, sets it in Global, notifies listeners, initializes the router
 * and starts ConnService. All of them share the single instance and the Global state.
 */
package com.priviren.xcloud.app.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.priviren.xcloud.app.Global;
import com.priviren.xcloud.app.interfaces.OnDeviceConnectChangedListener;
import com.priviren.xcloud.app.tools.UbusHelper;
import com.priviren.xcloud.app.widget.service.ConnService;
import com.priviren.xcloud.constant.PeerConfig;
import com.priviren.xcloud.correspondence.HttpClientManager;
import com.priviren.xcloud.correspondence.XCloudAPI;
import com.priviren.xcloud.datebases.DeviceHelper;
import com.priviren.xcloud.interfaces.DeviceFilter;
import com.priviren.xcloud.model.bases.UbusBaseResponseHeader;
import com.priviren.xcloud.model.enumType.CommonCode;
import com.priviren.xcloud.model.enumType.DeviceStateCode;
import com.priviren.xcloud.model.enumType.DeviceVendorCode;
import com.priviren.xcloud.model.enumType.UserCode;
import com.priviren.xcloud.model.xcloud.ConnectServerResponse;
import com.priviren.xcloud.model.xcloud.Device;
import com.priviren.xcloud.model.xcloud.HuntLanDeviceReponse;
import com.priviren.xcloud.tools.NetWorkUtil;
import com.priviren.xcloud.tools.SystemUtil;
import com.priviren.xcloud.tools.VersionUtil;
import com.priviren.xcloud.tools.XLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

/**
 * <dl>
 *         <strong>Description:</strong>
 *         <dd>
 *             设备管理<br>
 *         </dd>
 *     </dl>
 */
public class DeviceManager {

    /**
     * Created when the class loads, so getInstance hands back this object.
     */
    private static DeviceManager deviceManager = new DeviceManager();
    private Map<String, DeviceVendorCode> vendor = new HashMap<String, DeviceVendorCode>();

    private DeviceManager() {

    }

    /**
     * 获取DeviceManager的实例
     *
     * @return
     */
    public static DeviceManager getInstance() {
        if (deviceManager == null) {
            deviceManager = new DeviceManager();
        }

        return deviceManager;
    }
    
    /**
     * 获取生产商
     *
     * @param mac
     * @return
     */
    public DeviceVendorCode getVendorByMac1FromWeb(String mac) {

        // Any failure to fetch or parse the page ends as UNKNOW rather than an exception.
        DeviceVendorCode vendorCode;
        // Colons are turned into dashes before the address is put into the lookup URL, e.g.
        // AA:BB:CC becomes AA-BB-CC.
        if (mac.contains(":")) {
            mac = mac.replace(":", "-");
        }
        try {
            // 创建一个GET请求
            String resultStr = HttpClientManager.getSync(String.format(PeerConfig.MAC_VENDOR_URL, mac));

            if (resultStr == null || resultStr.equals("")) {
                // 请求是否成功.
                vendorCode = DeviceVendorCode.UNKNOW;
            } else {


                // Depends on the page's layout: the vendor text is read from the fourth child node
                // of the third table row. A page with fewer rows or cells throws, and the catch
                // below maps that to UNKNOW.
                Document doc = Jsoup.parse(resultStr);
                Element table = doc.getElementsByTag("tr").get(2);
                Node node = table.childNode(3);
                String result = ((Element) node).text();
                String vendor = SystemUtil.captureVendorByHTML(result);
                vendorCode = SystemUtil.getVendorTypeFromString(vendor);
            }
        } catch (Exception e) {
            vendorCode = DeviceVendorCode.UNKNOW;
        }
        return vendorCode;
    }
    
    /**
     * 获取用户的在线设备（局域网设备优先）
     *
     * @param context
     * @param xc_uid
     * @param userName
     * @param password
     * @param deviceFilter
     * @param isRouter
     * @return
     */
    public List<Device> getOnlineDeviceListByUser(Context context, String xc_uid, String userName, String password, DeviceFilter deviceFilter, boolean isRouter) {

        // Returns null if fetching or merging throws, an unfiltered list when deviceFilter is
        // null, and otherwise only the devices the filter accepts.
        List<Device> resultList = new ArrayList<Device>();
        try {
            List<Device> wanDeviceList = getWanOnlineDeviceFromService(context, userName, password, isRouter);
            // The LAN lookup only happens on Wi-Fi; off Wi-Fi this list is empty and the result is
            // just the WAN list.
            List<Device> lanDeviceList = getLanOnlineDevice(context, xc_uid, password, isRouter);

            List<Device> tempDeviceList = new ArrayList<Device>();
            // For each WAN device, keep the first LAN device whose UUID matches exactly
            // (case-sensitive). Example: WAN [A, B] and LAN [B, C] give [B(lan)]. C is dropped
            // because LAN-only devices never reach the result.
            for (Device wlanDevice : wanDeviceList) {
                for (Device lanDevice : lanDeviceList) {
                    if (wlanDevice.getUUID().equals(lanDevice.getUUID())) {
                        tempDeviceList.add(lanDevice);
                        break;
                    }
                }
            }

            // Every WAN entry sharing a kept LAN device's UUID is removed, duplicates included. In
            // the example above WAN shrinks to [A] and the result becomes [B(lan), A], with LAN
            // entries always first.
            for (Device lanDevice : tempDeviceList) {
                lanDevice.setIsLanDevice(true);
                Iterator<Device> itWLanDevice = wanDeviceList.iterator();
                while (itWLanDevice.hasNext()) {
                    Device wlanDevice = itWLanDevice.next();
                    if (lanDevice.getUUID().equals(wlanDevice.getUUID())) {
                        itWLanDevice.remove();
                    }
                }
            }

            resultList.addAll(tempDeviceList);
            resultList.addAll(wanDeviceList);
            if (deviceFilter == null) {
                return resultList;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // The filter runs outside the try, so an exception thrown by the filter propagates to the
        // caller instead of producing null.
        Iterator<Device> itDevice = resultList.iterator();

        while (itDevice.hasNext()) {
            Device device = itDevice.next();
            if (deviceFilter.accept(device) == false) {
                itDevice.remove();
            }
        }
        return resultList;

    }

    /**
     * 从服务器上获取异地在线设备
     *
     * @param context
     * @param userName
     * @param password
     * @return
     */
    public List<Device> getWanOnlineDeviceFromService(Context context, String userName, String password, Boolean isRouter) {

        List<Device> result = new ArrayList<Device>();
        // 1.根据用户名创建新的连接
        ConnectServerResponse connectServerResponse = XCloudAPI.connectServer(context, userName, password);
        UserCode.LoginResult loginResult = connectServerResponse.getLoginResult();

        // A statistics event is recorded for every login result except the three that still carry
        // a device list.
        if (!(loginResult == UserCode.LoginResult.SUCCESS_AND_CONNECTED
                || loginResult == UserCode.LoginResult.SUCCESS_NOT_CONNECTED
                || loginResult == UserCode.LoginResult.FAILED_NO_DEVICE)) {
            // 友盟统计
            UMengManager.setUMengSatisticsOtherEvent(context, 80, 81);
        }
        // Devices are only read for these three results. Every other failure gives an empty list.
        if (loginResult == UserCode.LoginResult.SUCCESS_AND_CONNECTED ||
                loginResult == UserCode.LoginResult.SUCCESS_NOT_CONNECTED ||
                loginResult == UserCode.LoginResult.FAILED_NO_DEVICE) {
            List<Device> devicelist = connectServerResponse.getDeviceList();
            if (devicelist != null && !devicelist.isEmpty()) {
                for (Device deviceToShow : devicelist) {
                    // In router mode only XROUTER and DOWNLOADER devices pass; other types are
                    // skipped.
                    if (isRouter) {
                        if (deviceToShow.getDeviceType() != DeviceStateCode.DeviceType.XROUTER && deviceToShow.getDeviceType() != DeviceStateCode.DeviceType.DOWNLOADER) {
                            continue;
                        }
                    }
                    // Every device the server returns is marked ONLINE here, because being in this
                    // response is what counts as online.
                    deviceToShow.setDeviceOnlineStatus(DeviceStateCode.DeviceOnlineStatus.ONLINE);
                    result.add(deviceToShow);
                }
            }
        }

        return result;

    }

    /**
     * 获取在线的局域网设备
     *
     * @param context
     * @param xc_uid
     * @param password
     * @return
     */
    public List<Device> getLanOnlineDevice(Context context, String xc_uid, String password, boolean router) {

        List<Device> result = new ArrayList<Device>();
        // Broadcast discovery is attempted only on Wi-Fi; any other network type returns an empty
        // list.
        if (NetWorkUtil.getNetStatus(context) == CommonCode.NetworkType.WIFI) {
            HuntLanDeviceReponse reponse = XCloudAPI.findLanDeviceByBrodcastRemote(context, xc_uid, password, true);
            if (reponse != null && !reponse.getList().isEmpty()) {
                for (Device device : reponse.getList()) {
                    if (router) {
                        if (device.getDeviceType() != DeviceStateCode.DeviceType.XROUTER && device.getDeviceType() != DeviceStateCode.DeviceType.DOWNLOADER) {
                            continue;
                        }
                    }
                    // Duplicate replies are collapsed by a case-insensitive UUID check, keeping
                    // the first device seen. This costs a linear scan of the result per reply.
                    boolean has = false;
                    for (Device devi : result) {
                        if (devi.getUUID().equalsIgnoreCase(device.getUUID())) {
                            has = true;
                            break;
                        }
                    }
                    if (!has) {
                        device.setDeviceOnlineStatus(DeviceStateCode.DeviceOnlineStatus.ONLINE);
                        result.add(device);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 连接局域网设备
     *
     * @param context
     * @return
     */
    public boolean connectLanDevice(Context context, Device deviceToShow, String xc_uid, String password) {
        // Both credentials and a device are required; missing any of them returns false before any
        // existing connection is touched.
        if (TextUtils.isEmpty(xc_uid) || TextUtils.isEmpty(password) || deviceToShow == null) {
            return false;
        }
        boolean isLoginSuccess = false;
        // 清理数据
        if (Global.getInstance().getCurLoginDevice() != null) {
            StorageManager.getInstance().stopStorageCheck();
            UploadQueueManager.getInstance().stopUploadTask();
            DownloadTaskManager.getInstance().ResetData();
            XCloudAPI.disconnectServer(context);
        }
        // 断开长连接
        LongConnectManager.getInstance().stopHeart();
        CommonCode.LanConnectResult lanConnectResult = XCloudAPI.selectDestLanDevRemote(context, deviceToShow.getUUID(),
                deviceToShow.getIp(), deviceToShow.getPort(), xc_uid, password).getErrorCode();

        XLog.d("局域网底层连接设备" + deviceToShow.getName() + ",结果" + lanConnectResult);

        // Only SUCCESS_USER_MAPPING counts as a login; every other LAN result leaves
        // isLoginSuccess false.
        if (lanConnectResult == CommonCode.LanConnectResult.SUCCESS_USER_MAPPING) {
            isLoginSuccess = true;
        }
        if (isLoginSuccess) {// 连接成功后的数据操作
            // The credentials are stored on the device so that they are kept with it when it is
            // saved below.
            deviceToShow.setIsLanDevice(true);
            deviceToShow.setUser_id(xc_uid);
            deviceToShow.setDevicePassword(password);
            deviceToShow.setLastLoginDate(new Date(System.currentTimeMillis()));
            DeviceHelper dt = new DeviceHelper(context);
            // Global is updated before saving and before listeners run, so listeners already see
            // the new device. A failed save is only printed and does not change the returned
            // result.
            Global.getInstance().setCurLoginDevice(deviceToShow);
            try {
                dt.saveOrUpdate(deviceToShow);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dt.close();
            }
            for (OnDeviceConnectChangedListener onConnectionCutListener : Global.getInstance().getOnDeviceConnetionBreakListenerList()) {
                onConnectionCutListener.onDeviceConnected();
            }
            // initRouter reads the user from Global, so a user must already be set there.
            initRouter(context);
            UbusHelper.getRouterVersion();
            // 启动连接服务
            Intent rIntent = new Intent(context, ConnService.class);
            rIntent.setAction("21");
            context.startService(rIntent);
            DownloadTaskManager.getInstance().setIsInitLocalIdList(true);
        } else {
            UMengManager.setUMengSatisticsOtherEvent(context, 80, 82);
        }
        XLog.d("局域网连接----->" + isLoginSuccess);
        return isLoginSuccess;

    }


    /**
     * 在局域网内登录s6
     */
    public boolean connectLanXzbDevice(Context context, Device deviceToShow) {
        // Unlike the other connect methods, this one takes no credentials. The device is stored
        // with the Global user's id and no password.
        if (deviceToShow == null) {
            return false;
        }
        boolean isLoginSuccess = false;
        //清理数据
        if (Global.getInstance().getCurLoginDevice() != null) {
            StorageManager.getInstance().stopStorageCheck();
            UploadQueueManager.getInstance().stopUploadTask();
            DownloadTaskManager.getInstance().ResetData();
            XCloudAPI.disconnectServer(context);
        }
        //断开长连接
        LongConnectManager.getInstance().stopHeart();
        try {
            // Any exception in this block is caught below and the method returns false. Global may
            // already point to this device if the exception came after it was set.
            UbusBaseResponseHeader lanConnectResult = XCloudAPI.SelectDestLanXzbRemote(deviceToShow.getIp(), deviceToShow.getPort(), deviceToShow.getDeviceType().getValue());
            boolean isConnected = false;
            // The header must report success and carry error code 0 or 1. The statistics event
            // fires only when the header is missing or unsuccessful, not for other codes.
            if (lanConnectResult != null && lanConnectResult.getBasicResponseHeader().isSuccess()) {
                int code = lanConnectResult.getBasicResponseHeader().getErrorCode();
                if (code == 0 || code == 1) {// 代码为1很可能是多绑
                    isConnected = true;
                }
            } else {
                UMengManager.setUMengSatisticsOtherEvent(context, 80, 82);
            }
            if (isConnected) {
                //连接成功后的数据操作
                deviceToShow.setIsLanDevice(true);
                deviceToShow.setUser_id(Global.getInstance().getUser().getUserId());
                deviceToShow.setLastLoginDate(new Date(System.currentTimeMillis()));
                DeviceHelper dt = new DeviceHelper(context);
                Global.getInstance().setCurLoginDevice(deviceToShow);
                try {
                    dt.saveOrUpdate(deviceToShow);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dt.close();
                }
                for (OnDeviceConnectChangedListener onConnectionCutListener : Global.getInstance().getOnDeviceConnetionBreakListenerList()) {
                    onConnectionCutListener.onDeviceConnected();
                }
                initRouter(context);
                UbusHelper.getRouterVersion();
                // 启动连接服务
                Intent rIntent = new Intent(context, ConnService.class);
                rIntent.setAction("21");
                context.startService(rIntent);
                DownloadTaskManager.getInstance().setIsInitLocalIdList(true);
                // Set last, so the method reports success only after every post-connect step has
                // run without throwing.
                isLoginSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isLoginSuccess;

    }

    /**
     * 通过网络连接登录
     *
     * @param context
     * @param deviceToShow
     * @param xc_uid
     * @param password
     * @return
     */
    public boolean connectWanDevice(Context context, Device deviceToShow, String xc_uid, String password) {
        // Same preconditions as connectLanDevice. The credentials are not passed to the WAN
        // selection call; they are only stored on the device.
        if (TextUtils.isEmpty(xc_uid) || TextUtils.isEmpty(password) || deviceToShow == null) {
            return false;
        }
        boolean isLoginSuccess = false;

        // 清理数据
        if (Global.getInstance().getCurLoginDevice() != null) {
            StorageManager.getInstance().stopStorageCheck();
            UploadQueueManager.getInstance().stopUploadTask();
            DownloadTaskManager.getInstance().ResetData();
            XCloudAPI.disconnectServer(context);
        }
        // 断开长连接
        LongConnectManager.getInstance().stopHeart();

        // The elapsed milliseconds are used only in the log line below.
        long start = System.currentTimeMillis();
        DeviceStateCode.SelectDeviceResult deviceResult = XCloudAPI.selecetDestWanDev(deviceToShow.getIp(), deviceToShow.getPort());
        long end = System.currentTimeMillis();

        long time = end - start;

        XLog.d("外网方式连接" + deviceToShow.getName() + ";耗时" + time + " 毫秒,结果" + deviceResult);

        // Only SUCCESS from the WAN selection logs the device in; any other result records a
        // statistics event and returns false.
        if (deviceResult == DeviceStateCode.SelectDeviceResult.SUCCESS) {
            isLoginSuccess = true;


            // Explicitly cleared, so a device last reached over LAN is saved as a WAN connection.
            deviceToShow.setIsLanDevice(false);
            deviceToShow.setUser_id(xc_uid);
            deviceToShow.setDevicePassword(password);
            deviceToShow.setLastLoginDate(new Date(System.currentTimeMillis()));
            DeviceHelper dt = new DeviceHelper(context);
            Global.getInstance().setCurLoginDevice(deviceToShow);
            try {
                dt.saveOrUpdate(deviceToShow);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dt.close();
            }
            for (OnDeviceConnectChangedListener onConnectionCutListener : Global.getInstance().getOnDeviceConnetionBreakListenerList()) {
                onConnectionCutListener.onDeviceConnected();
            }
            initRouter(context);
            UbusHelper.getRouterVersion();
            // 启动连接服务
            Intent rIntent = new Intent(context, ConnService.class);
            rIntent.setAction("21");
            context.startService(rIntent);
            DownloadTaskManager.getInstance().setIsInitLocalIdList(true);
        } else {
            UMengManager.setUMengSatisticsOtherEvent(context, 80, 82);
        }
        XLog.d("外网连接----->" + isLoginSuccess);
        return isLoginSuccess;
    }

    /**
     * 初始化路由器
     */
    public void initRouter(Context context) {
        // A fresh random UUID is generated on each call, so every initialization sends a different
        // value. The Global user supplies the user id and password.
        XCloudAPI.initRouter(VersionUtil.getVersionCode(context),
                SystemUtil.getDeviceSerNum(context), 5, UUID.randomUUID().toString(),
                SystemUtil.getPhoneName(), Global.getInstance().getUser().getUserId(), Global.getInstance().getUser()
                        .getPassword());

    }

    /**
     * Returns null when no device is found or the query throws; the helper is closed in every
     * case.
     */
    public Device getLastLoginDevice(Context context, String user_id) {
        DeviceHelper dt = new DeviceHelper(context);
        Device item = null;
        try {
            item = dt.getLastLoginDevice(user_id);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dt.close();
        }
        return item;
    }
}
