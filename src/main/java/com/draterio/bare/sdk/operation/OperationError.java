/*
 * Error value handed to OperationCallback.onFailure, pairing a numeric code with a description.
 * Because the constructor is private, instances come only from the three factories, which use
 * codes 401, 400 and 402. The remaining constants are shared messages and codes: public ones for
 * SDK users, and package-private strings that have no paired code.
 */
package com.draterio.bare.sdk.operation;

/**
 * Used to handle the Operation error messages.
 */
public class OperationError {

    public static final String ERROR_INVALID_BRAC_RESULT = "Error Invalid BrAC Result";
    /**
     * No factory in this class builds an error with 404 or 403.
     */
    public static final int ERROR_INVALID_BRAC_RESULT_CODE = 404;

    public static final String ERROR_DISCONNECTED = "Error No device connected.";
    public static final int ERROR_DISCONNECTED_CODE = 403;
    static final String ERROR_READ_CHARACTERISTIC = "Error on reading characteristic";
    private static final int ERROR_READ_CHARACTERISTIC_CODE = 400;
    static final String ERROR_WRITE_CHARACTERISTIC = "Error on writing characteristic";
    private static final int ERROR_WRITE_CHARACTERISTIC_CODE = 401;
    /**
     * This text is identical to the read error's message, so only code 402 distinguishes an
     * observe failure.
     */
    private static final String ERROR_OBSERVE_CHARACTERISTIC = "Error on reading characteristic";
    private static final int ERROR_OBSERVE_CHARACTERISTIC_CODE = 402;
    /**
     * These descriptor, connection, discovery, MTU, priority and bonding messages have no matching
     * code in this class.
     */
    static final String ERROR_READ_DESCRIPTOR = "Error on reading descriptor";
    static final String ERROR_WRITE_DESCRIPTOR = "Error on writing descriptor";
    static final String ERROR_CONNECTION_STATE_CHANGE = "Error on connection state change";
    static final String ERROR_DISCOVERY_SERVICE = "Error on discovering services";
    static final String ERROR_MTU_REQUEST = "Error on mtu request";
    static final String ERROR_CONNECTION_PRIORITY_REQUEST = "Error on connection priority request";
    static final String ERROR_AUTH_ERROR_WHILE_BONDED = "Phone has lost bonding information";
    private final int errorCode;
    private final String errorDescription;

    /**
     * Private, so every code and description pair comes from the factories below.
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

    static OperationError ObserveOperationError() {
        return new OperationError(ERROR_OBSERVE_CHARACTERISTIC_CODE, ERROR_OBSERVE_CHARACTERISTIC);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
