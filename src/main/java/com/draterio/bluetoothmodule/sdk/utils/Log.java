package com.draterio.bluetoothmodule.sdk.utils;

import com.draterio.bluetoothmodule.sdk.BluetoothModuleAPICallbacks;

/**
 * Logging wrapper that logs through Android's native logging and also through
 * {@link BluetoothModuleAPICallbacks}, when set.
 */
public class Log {

  /**
   * Indicates whether logging in general should be enabled or not.
   */
  public static boolean enableLogging;

  /**
   * Indicates whether certain verbose logging messages should be enabled or not.
   */
  public static boolean enableVerboseLogging;

  /**
   * {@link BluetoothModuleAPICallbacks} to be used by this class.
   */
  public static BluetoothModuleAPICallbacks apiCallbacks;

  /**
   * Sends a log message with priority {@link android.util.Log#INFO} and sends it back through
   * {@link BluetoothModuleAPICallbacks#logInfo(String, String)}.
   *
   * @param tag Tag of the message to print.
   * @param msg Message to sent back to the consuming app.
   */
  public static void i(String tag, String msg){
    // Nothing is logged, to logcat or to the callbacks, unless enableLogging is true. The
    // callbacks are optional and checked for null.
    if (enableLogging) {
      android.util.Log.i(tag, msg);
      if (apiCallbacks != null) {
        apiCallbacks.logInfo(tag, msg);
      }
    }
  }

  /**
   * Sends a log message with priority {@link android.util.Log#ERROR} and sends it back through
   * {@link BluetoothModuleAPICallbacks#logError(String, String)}.
   *
   * @param tag Tag of the message to print.
   * @param msg Message to sent back to the consuming app.
   */
  public static void e(String tag, String msg){
    // Errors use the same enableLogging switch as every other level, so turning logging off also
    // hides errors.
    if (enableLogging) {
      android.util.Log.e(tag, msg);
      if (apiCallbacks != null) {
        apiCallbacks.logError(tag, msg);
      }
    }
  }

  /**
   * Sends a log message with priority {@link android.util.Log#DEBUG} and sends it back through
   * {@link BluetoothModuleAPICallbacks#logDebug(String, String)}.
   *
   * @param tag Tag of the message to print.
   * @param msg Message to sent back to the consuming app.
   */
  public static void d(String tag, String msg){
    if (enableLogging) {
      android.util.Log.d(tag, msg);
      if (apiCallbacks != null) {
        apiCallbacks.logDebug(tag, msg);
      }
    }
  }

  /**
   * Sends a log message with priority {@link android.util.Log#VERBOSE} and sends it back through
   * {@link BluetoothModuleAPICallbacks#logDebug(String, String)}.
   *
   * @param tag Tag of the message to print.
   * @param msg Message to sent back to the consuming app.
   */
  public static void v(String tag, String msg){
    // Verbose messages are forwarded through logDebug, and only while enableVerboseLogging is
    // also on.
    if (enableLogging && enableVerboseLogging) {
      android.util.Log.v(tag, msg);
      if (apiCallbacks != null) {
        apiCallbacks.logDebug(tag, msg);
      }
    }
  }

  /**
   * Sends a log message with priority {@link android.util.Log#WARN} and sends it back through
   * {@link BluetoothModuleAPICallbacks#logInfo(String, String)}.
   *
   * @param tag Tag of the message to print.
   * @param msg Message to sent back to the consuming app.
   */
  public static void w(String tag, String msg){
    // Warnings are forwarded through logInfo, so the consuming app cannot tell them apart from
    // info messages.
    if (enableLogging) {
      android.util.Log.w(tag, msg);
      if (apiCallbacks != null) {
        apiCallbacks.logInfo(tag, msg);
      }
    }
  }

}
