package com.draterio.bare.sdk.update;

/** 发送固件更新状态更改事件 */
public enum FirmwareUpdateStatus {
  /** 连接到重新绑定设备 */
  FIRMWARE_CONNECTING,

  /** 设备已经连接，准备开始 */
  FIRMWARE_STARTING,

  /** 进入引导加载模式 */
  FIRMWARE_ENABLING_DFU_MODE,

  /** 已进入引导加载模式，验证中 */
  FIRMWARE_VALIDATING,

  /** 处于引导加载模式，断开连接 */
  FIRMWARE_DISCONNECTED,

  /** 引导加载模式的工作现已完成，设备将重新启动 */
  FIRMWARE_COMPLETED,

  /** 固件更新已被取消或中止 */
  FIRMWARE_ABORTED
}
