package com.priviren.xcloud.model.xcloud;

import com.priviren.xcloud.model.bases.Domain;
import com.priviren.xcloud.model.enumType.UserCode;

import java.util.List;

/**
 * The cloud's answer to a login (filled by Gson): the result, the account and its devices.
 */
public class ConnectServerResponse extends Domain {
    private static final long serialVersionUID = 1L;
    private UserCode.LoginResult loginResult;
    private User userInfo;
    private List<Device> deviceList;
    public String authMobliePhone;
    public int realNameAuth;

    public UserCode.LoginResult getLoginResult() {
        return loginResult;
    }

    /** For an answer that never came (FAILED_NET_ERROR). */
    public void setLoginResult(UserCode.LoginResult loginResult) {
        this.loginResult = loginResult;
    }

    public User getUserInfo() {
        return userInfo;
    }

    public List<Device> getDeviceList() {
        return deviceList;
    }
}
