package com.priviren.xcloud.interfaces;

import com.priviren.xcloud.model.xcloud.Device;

/**
 * Keeps the devices it accepts.
 */
public interface DeviceFilter {
    boolean accept(Device device);
}
