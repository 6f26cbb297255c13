/*
 * Public error value that pairs a numeric code, a description and an ErrorType source. Device
 * errors are built from a bare code and get a generated description. Bluetooth errors come from an
 * OperationError or from the static helpers for disconnection and scan failures. All fields are
 * final, so an instance never changes after construction.
 */
package com.draterio.bluetoothmodule.sdk.model;

import com.draterio.bluetoothmodule.sdk.operation.OperationError;

public class Error {
    private final int errorCode;
    private final String errorDescription;
    private final ErrorType errorType;

    public Error(int errorCode, String errorDescription, ErrorType errorType) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
        this.errorType = errorType;
    }

    /**
     * Used for a device code with no known text: parse builds the description, so code 12 gives
     * "UNKNOWN (12)", and the type is always Device.
     */
    public Error(int errorCode) {
        this.errorCode = errorCode;
        this.errorDescription = parse(errorCode);
        this.errorType = ErrorType.Device;
    }

    /**
     * Copies the code and description of an OperationError and tags the result Bluetooth; for
     * example, a read failure becomes code 400.
     */
    public Error(OperationError e) {
        this.errorCode = e.getErrorCode();
        this.errorDescription = e.getErrorDescription();
        this.errorType = ErrorType.Bluetooth;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    /**
     * Builds its code (403) and text from the public constants in OperationError, so both error
     * types report the same values.
     */
    public static Error disconnectedError() {
        return new Error(OperationError.ERROR_DISCONNECTED_CODE, OperationError.ERROR_DISCONNECTED, ErrorType.Bluetooth);
    }

    public static Error scanError(int errorCode, String description) {
        return new Error(errorCode, description, ErrorType.Bluetooth);
    }

    private static String parse(int errorCode) {
        return "UNKNOWN (" + errorCode + ")";
    }

    @Override
    public String toString() {
        return "Error{" +
                "errorCode=" + errorCode +
                ", errorDescription='" + errorDescription + '\'' +
                ", errorType=" + errorType +
                '}';
    }
}
