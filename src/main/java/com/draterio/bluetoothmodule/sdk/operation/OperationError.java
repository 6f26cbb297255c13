/*
 * Bluetooth operation failure that carries a code and a text. Because the constructor is private,
 * instances come only from the three package factories: write gives 401, read gives 400 and
 * observe gives 402. The descriptor, MTU, priority, discovery, connection-state and bonding
 * strings have no code or factory here and are exposed only as package constants. The public
 * disconnected pair (403) is what Error.disconnectedError uses.
 */
package com.draterio.bluetoothmodule.sdk.operation;

public class OperationError {
    static final String ERROR_READ_CHARACTERISTIC = "Error on reading characteristic";
    private static final int ERROR_READ_CHARACTERISTIC_CODE = 400;

    static final String ERROR_WRITE_CHARACTERISTIC = "Error on writing characteristic";
    private static final int ERROR_WRITE_CHARACTERISTIC_CODE = 401;

    private static final String ERROR_OBSERVE_CHARACTERISTIC = "Error on reading characteristic";
    private static final int ERROR_OBSERVE_CHARACTERISTIC_CODE = 402;

    static final String ERROR_READ_DESCRIPTOR = "Error on reading descriptor";

    static final String ERROR_WRITE_DESCRIPTOR = "Error on writing descriptor";

    static final String ERROR_MTU_REQUEST = "Error on mtu request";

    static final String ERROR_CONNECTION_PRIORITY_REQUEST = "Error on connection priority request";

    static final String ERROR_DISCOVERY_SERVICE = "Error on discovering services";

    static final String ERROR_CONNECTION_STATE_CHANGE = "Error on connection state change";

    static final String ERROR_AUTH_ERROR_WHILE_BONDED = "Phone has lost bonding information";

    /**
     * Public so that the model package can build its disconnected Error from the same code and
     * text.
     */
    public static final String ERROR_DISCONNECTED = "Error No device connected.";
    public static final int ERROR_DISCONNECTED_CODE = 403;

    private final int errorCode;
    private final String errorDescription;

    /**
     * Private, so every code is paired with its description by one of the factories below and
     * callers cannot mix them.
     */
    private OperationError(int errorCode, String errorDescription) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    static OperationError WriteOperationError() {
        return new OperationError(ERROR_WRITE_CHARACTERISTIC_CODE, ERROR_WRITE_CHARACTERISTIC);
    }

    static OperationError ReadOperationError() {
        return new OperationError(ERROR_READ_CHARACTERISTIC_CODE, ERROR_READ_CHARACTERISTIC);
    }

    /**
     * Code 402 separates observe failures from read failures, which use 400.
     */
    static OperationError ObserveOperationError() {
        return new OperationError(ERROR_OBSERVE_CHARACTERISTIC_CODE, ERROR_OBSERVE_CHARACTERISTIC);
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getErrorDescription() {
        return this.errorDescription;
    }
}
