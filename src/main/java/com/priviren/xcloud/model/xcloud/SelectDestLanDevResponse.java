package com.priviren.xcloud.model.xcloud;

import com.priviren.xcloud.model.bases.Domain;
import com.priviren.xcloud.model.enumType.CommonCode;

/**
 * The answer of XCloudAPI.selectDestLanDevRemote (filled by Gson); a null code means no answer.
 */
public class SelectDestLanDevResponse extends Domain {
    private static final long serialVersionUID = 1L;
    private CommonCode.LanConnectResult errorCode;

    public CommonCode.LanConnectResult getErrorCode() {
        return errorCode;
    }
}
