package com.lantarex.android.scccommon;

/**
 * The session settings a device supplies.
 */
public interface DeviceSettings extends SessionSettings {
}
