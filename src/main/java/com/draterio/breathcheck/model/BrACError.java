/*
 * Describes an error from the device or its Bluetooth link as a numeric code, a text description
 * and a category. The code and description come from an OperationError, from a static factory that
 * fixes the category, or from a raw device code whose text is looked up in parse. Callers tell
 * errors apart by comparing getErrorType against the public category constants, and then by
 * getErrorCode.
 */
package com.draterio.breathcheck.model;

import com.draterio.breathcheck.operation.OperationError;

public class BrACError {
    private static final int FSM_ERROR = 0x0000;
    public static final int GATT_ERROR = 0x0001;
    public static final int SCAN_ERROR = 0x0002;
    public static final int CUSTOM_ERROR = 0x0003;
    private final int errorCode;

    private final String errorDescription;

    /**
     * Not final because the raw-code constructor never assigns it, so errors built that way keep
     * the default 0, the same value as FSM_ERROR.
     */
    private int errorType;

    /**
     * Copies code and description from an operation failure and tags the error FSM_ERROR.
     */
    public BrACError(OperationError error) {
        this.errorCode = error.getErrorCode();
        this.errorDescription = error.getErrorDescription();
        this.errorType = FSM_ERROR;
    }

    public int getErrorType() {
        return errorType;
    }

    /**
     * General form behind the factories below; the caller picks the category, such as GATT_ERROR
     * or SCAN_ERROR.
     */
    public BrACError(int errorCode, String errorDescription, int type) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
        this.errorType = type;
    }

    /**
     * The description is worked out once here through parse, so later calls to getErrorDescription
     * only return the stored text.
     */
    public BrACError(int errorCode) {
        this.errorCode = errorCode;
        this.errorDescription = parse(errorCode);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    /**
     * Maps a device code to text by explicit case labels, with many codes sharing one message, so
     * a new code must be added as a label in the right group. Any code not listed falls to default
     * and is printed in decimal, e.g. 0x0100 gives "UNKNOWN (256)".
     */
    private String parse(int errCode) {
        switch(errCode) {
            case 0x0202:
            case 0x0203:
            case 0x0204:
            case 0x0205:
            case 0x0206:
            case 0x0207:
            case 0x0208:
            {
                return "Device Already On";
            }
            case 0x0303:
            case 0x0304:
            case 0x0305:
            case 0x0306:
            case 0x0307:
            case 0x0308:
            {
                return "Device Already Connected";
            }

            case 0x0300:
            case 0x0400:
            case 0x0500:
            case 0x0600:
            case 0x0700:
            case 0x0800:
            case 0x0900:
            case 0x0a00:
            case 0x0b00:
            case 0x0c00:
            case 0x0d00:
            case 0x1400:
            case 0x1500:
                return "Device Is Off or Device is powered via USB but Inactivity Timer has Expired";

            case 0x0501:
            case 0x0601:
            case 0x0701:
            case 0x0801:
            case 0x0901:
            case 0x0a01:
            case 0x0b01:
            case 0x0c01:
            case 0x0e01:
            case 0x0f01:
            case 0x1001:
            case 0x1101:
            case 0x1201:
            case 0x1301:
            case 0x1401:
            case 0x1501:
            {
                return "Device Already In Error State";
            }

            case 0x0402:
            case 0x0502:
            case 0x0602:
            case 0x0702:
            case 0x0802:
            case 0x0902:
            case 0x0a02:
            case 0x0b02:
            case 0x0c02:
            case 0x1402:
            {
                return "Device is Not Connected";
            }

            case 0x0503:
            case 0x0603:
            case 0x0703:
            case 0x0903:
            case 0x0a03:
            case 0x0b03:
            case 0x0c03:
            case 0x1403:
            case 0x1502:
            case 0x1503:
            {
                return "Test Not Started";
            }

            case 0x0504:
            case 0x0506:
            case 0x0507:
            case 0x0508:
            {
                return "Test Already Started";
            }

            case 0x0505:
            case 0x0707:
            case 0x0708:
            case 0x0806:
            {
                return "Test In Progress";
            }

            case 0x0704:
            case 0x0a04:
            case 0x0b04:
            case 0x0c04:
            {
                return "Test Not Ready";
            }

            case 0x0804:
            case 0x0904:
            case 0x1404:
            {
                return "Test Not Ready - Blow Early";
            }

            case 0x0605:
            case 0x0705:
            case 0x0a05:
            case 0x0b05:
            case 0x0c05:
            {
                return "Waiting For Sample (Positive Pressure)";
            }
            // These single codes each get their own, more specific variant of the
            // positive-pressure message instead of joining the group above.
            case 0x0905:
                return "Waiting For Sample (Positive Pressure) - Bad Blow";
            case 0x1405:
                return "Waiting For Sample (Positive Pressure) - Bad Blow, Pressure too High";

            case 0x0906:
                return "Bad Blow";
            case 0x0a06:
                return "Bad Blow - Insufficient Volume";
            case 0x1406:
                return "Bad Blow, Pressure too High";

            case 0x0807:
            case 0x0907:
            case 0x0a07:
            case 0x1407:
            {
                return "Bad Blow - Pressure While Analyzing";
            }

            case 0x0808:
            case 0x0908:
            case 0x0a08:
            {
                return "Bad Blow - Pressure After Test";
            }

            case 0x0606:
            case 0x0c06:
            {
                return "Sample Not Received";
            }

            case 0x0b07:
            case 0x0b08:
            {
                return "Sample Already Collected";
            }

            case 0x0607:
            {
                return "Analyzing Incomplete";
            }
            case 0x0c08: {
                return "Analyzing Already Complete";
            }

            case 0x0d02:
            case 0x0d03:
            case 0x0d04:
            case 0x0d05:
            case 0x0d06:
            case 0x0d07:
            case 0x0d08:
            {
                return "Not in Error State";
            }

            default:
                return "UNKNOWN (" + errCode + ")";
        }
    }

    /**
     * Code and text come from the OperationError invalid-result constants, and the category is
     * CUSTOM_ERROR.
     */
    public static BrACError invalidBrACResultError() {
        return new BrACError(OperationError.ERROR_INVALID_BRAC_RESULT_CODE, OperationError.ERROR_INVALID_BRAC_RESULT, CUSTOM_ERROR);
    }

    /**
     * Disconnection is tagged GATT_ERROR so callers can keep it apart from state-machine errors.
     */
    public static BrACError disconnectedError() {
        return new BrACError(OperationError.ERROR_DISCONNECTED_CODE, OperationError.ERROR_DISCONNECTED, GATT_ERROR);
    }

    /**
     * Scan failures carry whatever code and message the caller passes; only the category is fixed.
     */
    public static BrACError scanError(int code, String message) {
        return new BrACError(code, message, SCAN_ERROR);
    }

    @Override
    public String toString() {
        // errorType is printed as its raw number, so a value from 0 to 3 has to be read against
        // the constants above.
        return "BrACError{" +
                "errorCode=" + errorCode +
                ", errorDescription='" + errorDescription + '\'' +
                ", errorType=" + errorType +
                '}';
    }
}
