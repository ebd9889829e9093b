package com.priviren.xcloud.tools;

import android.content.Context;

import com.priviren.xcloud.model.xcloud.DHCPInfo;

public class GlobalUtil {

    /**
     * Same as SystemUtil.getDHCPInfo; may return null.
     */
    public static DHCPInfo getDHCPInfo(Context context) {
        return SystemUtil.getDHCPInfo(context);
    }
}
