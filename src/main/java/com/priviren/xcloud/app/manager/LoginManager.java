package com.priviren.xcloud.app.manager;

import android.content.Context;

import com.priviren.xcloud.app.Global;
import com.priviren.xcloud.correspondence.XCloudAPI;
import com.priviren.xcloud.datebases.UserHelper;
import com.priviren.xcloud.interfaces.OnUserAutoLoginAndConnectEndListener;
import com.priviren.xcloud.model.enumType.DeviceStateCode;
import com.priviren.xcloud.model.enumType.UserCode;
import com.priviren.xcloud.model.xcloud.ConnectServerResponse;
import com.priviren.xcloud.model.xcloud.Device;
import com.priviren.xcloud.model.xcloud.User;
import com.priviren.xcloud.tools.PasswordUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户登录管理: cloud login with the connect of the user's router, register, password mail and
 * the remembered users.
 */
public class LoginManager {

    private static LoginManager instance;

    private LoginManager() {
    }

    public synchronized static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** The user of the latest login on this phone, or null. */
    public User getLastLoginUser(Context context) {
        UserHelper userHelper = new UserHelper(context);
        try {
            return userHelper.getLastLoginUser();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            userHelper.close();
        }
    }

    /**
     * Logs in at the cloud (the password with or without the "$1$xcloud$" prefix), stores the user,
     * then connects the user's router found on the LAN (the last connected one first). Blocking;
     * the listener is called on this thread. verifyCode is passed "" by every caller.
     */
    public void login(Context context, String userName, String password, String verifyCode,
                      OnUserAutoLoginAndConnectEndListener listener) {
        String realPwd = PasswordUtils.getRealEncryptionPassword(password);
        ConnectServerResponse response = XCloudAPI.connectServer(context, userName, realPwd);
        UserCode.LoginResult loginResult = response.getLoginResult();
        if (loginResult != UserCode.LoginResult.SUCCESS_NOT_CONNECTED
                && loginResult != UserCode.LoginResult.FAILED_NO_DEVICE) {
            UMengManager.setUMengSatisticsOtherEvent(context, 80, 81);
            listener.onUserAutoLoginAndConnectEnd(loginResult, null, null);
            return;
        }
        User user = response.getUserInfo();
        user.setUserName(userName);
        user.setPassword(realPwd);
        user = loginUser(context, user);
        Global global = Global.getInstance();
        global.setUser(user);
        global.setCurLoginDevice(null);
        global.setBindInfo(response.getDeviceList() == null ? 0 : response.getDeviceList().size());

        // the user's online devices, those on the LAN first
        DeviceManager deviceManager = DeviceManager.getInstance();
        List<Device> devices = deviceManager.getOnlineDeviceListByUser(context, user.getUserId(), userName, realPwd, null, true);
        if (devices == null) {
            devices = new ArrayList<Device>();
        }
        global.setLoginResultList(devices);
        Device last = deviceManager.getLastLoginDevice(context, user.getUserId());
        Device lanDevice = null;
        for (Device device : devices) {
            if (device.isLanDevice() && (lanDevice == null
                    || last != null && device.getUUID().equalsIgnoreCase(last.getUUID()))) {
                lanDevice = device;
            }
        }
        boolean connected = false;
        if (lanDevice != null) {
            connected = lanDevice.getDeviceType() == DeviceStateCode.DeviceType.DOWNLOADER
                    ? deviceManager.connectLanXzbDevice(context, lanDevice)
                    : deviceManager.connectLanDevice(context, lanDevice, user.getUserId(), realPwd);
        }
        LongConnectManager.getInstance().startHeart();
        listener.onUserAutoLoginAndConnectEnd(connected ? UserCode.LoginResult.SUCCESS_AND_CONNECTED : loginResult,
                user, connected ? lanDevice : null);
    }

    /** Stores the user as the remembered latest login and returns it (null stays null). */
    public User loginUser(Context context, User user) {
        if (user == null) {
            return null;
        }
        user.setIsRemeber(true);
        UserHelper userHelper = new UserHelper(context);
        try {
            userHelper.saveOrUpdate(user);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            userHelper.close();
        }
        return user;
    }

    /** Registers an account at the cloud (password hash without the prefix); null without answer. */
    public static UserCode.RegisterUserResult registerUser(String userName, String realPwd) {
        return XCloudAPI.registerUser(userName, realPwd);
    }

    /** Asks the cloud to mail a password reset to the account. */
    public UserCode.RetrievePasswordResult retrievePassword(String email) {
        return XCloudAPI.retrievePassword(email);
    }
}
