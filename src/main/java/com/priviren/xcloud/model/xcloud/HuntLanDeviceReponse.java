package com.priviren.xcloud.model.xcloud;

import com.priviren.xcloud.model.bases.Domain;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices that answered the LAN search broadcast (filled by Gson).
 */
public class HuntLanDeviceReponse extends Domain {
    private static final long serialVersionUID = 1L;
    private List<Device> list = new ArrayList<Device>();

    public List<Device> getList() {
        return list;
    }
}
