package com.draterio.bare.sdk.scan;

/** 蓝牙扫描期间可能的错误 */
public enum ScanError {
    /** 未检测到蓝牙适配器或设备不支持蓝牙低功耗 */
    BLUETOOTH_NOT_AVAILABLE,

    /** 用户尚未允许应用扫描蓝牙低功耗设备 */
    LOCATION_PERMISSION_NOT_GRANTED,

    /** 蓝牙适配器已禁用 */
    BLUETOOTH_ADAPTER_DISABLED,

    /** 定位提供程序已禁用 */
    LOCATION_PROVIDER_DISABLED
}
