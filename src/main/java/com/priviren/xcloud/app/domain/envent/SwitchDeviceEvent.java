package com.priviren.xcloud.app.domain.envent;

/**
 * EventBus event: the user switched to another router.
 */
public class SwitchDeviceEvent {
}
