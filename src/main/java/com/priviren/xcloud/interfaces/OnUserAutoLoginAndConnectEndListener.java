package com.priviren.xcloud.interfaces;

import com.priviren.xcloud.model.enumType.UserCode;
import com.priviren.xcloud.model.xcloud.Device;
import com.priviren.xcloud.model.xcloud.User;

/**
 * End of a login with its router connect; may be called off the UI thread.
 */
public interface OnUserAutoLoginAndConnectEndListener {
    void onUserAutoLoginAndConnectEnd(UserCode.LoginResult loginResult, User user, Device device);
}
