/*
 * Describes a failed device operation as a numeric code paired with a message. The constructor is
 * private, so instances come only from the three package-level factories for write, read and
 * observe failures. The remaining messages and codes are plain constants not tied to any factory
 * in this class, and callers read a pair back through the two getters.
 */
package com.draterio.breathcheck.operation;

public class OperationError {

    /**
     * Package-private messages; of these, only the read and write characteristic messages are
     * paired with a code by a factory below.
     */
    static final String ERROR_DISCOVERY_SERVICE = "Error on discovering services";
    static final String ERROR_CONNECTION_PRIORITY_REQUEST = "Error on connection priority request";
    static final String ERROR_MTU_REQUEST = "Error on mtu request";
    static final String ERROR_CONNECTION_STATE_CHANGE = "Error on connection state change";
    static final String ERROR_WRITE_DESCRIPTOR = "Error on writing descriptor";
    static final String ERROR_READ_DESCRIPTOR = "Error on reading descriptor";
    static final String ERROR_READ_CHARACTERISTIC = "Error on reading characteristic";
    static final String ERROR_WRITE_CHARACTERISTIC = "Error on writing characteristic";
    static final String ERROR_AUTH_ERROR_WHILE_BONDED = "Phone has lost bonding information";

    private static final String ERROR_OBSERVE_CHARACTERISTIC = "Error on reading characteristic";

    /**
     * The public pairs, 403 and 404, have no factory here, so callers can use them only as
     * constants.
     */
    public static final String ERROR_DISCONNECTED = "Error No device connected.";
    public static final int ERROR_DISCONNECTED_CODE = 403;
    /**
     * Codes 400, 401 and 402 back the read, write and observe factories respectively.
     */
    private static final int ERROR_WRITE_CHARACTERISTIC_CODE = 401;
    private static final int ERROR_READ_CHARACTERISTIC_CODE = 400;
    private static final int ERROR_OBSERVE_CHARACTERISTIC_CODE = 402;

    public static final String ERROR_INVALID_BRAC_RESULT = "Error Invalid BrAC Result";
    public static final int ERROR_INVALID_BRAC_RESULT_CODE = 404;

    private final int errorCode;
    private final String errorDescription;

    private OperationError(int errorCode, String errorDescription) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    static OperationError WriteOperationError() {
        return new OperationError(ERROR_WRITE_CHARACTERISTIC_CODE, ERROR_WRITE_CHARACTERISTIC);
    }

    static OperationError ReadOperationError() { return new OperationError(ERROR_READ_CHARACTERISTIC_CODE, ERROR_READ_CHARACTERISTIC); }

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
