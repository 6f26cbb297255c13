/*
 * Lets a Device report a failed connection, a connection and a disconnection to its owner.
 */
package com.draterio.bare.sdk;

import com.draterio.bare.sdk.operation.Device;

public interface ConnectCallback {
    void bareDeviceFailConned(Device device);
    void bareDeviceConnected(Device device);
    void bareDeviceDisconnected(Device device);
}
