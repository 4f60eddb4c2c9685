package com.samsung.android.sdk.samsunglink;

/**
 * The kind of a device, as stored in the "physical_type" column of the device table.
 */
public enum SlinkDevicePhysicalType {
    TV
}
