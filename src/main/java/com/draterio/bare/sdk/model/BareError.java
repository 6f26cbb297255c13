/*
 * Carries an error's numeric code, readable text and a type tag that tells where the error came
 * from. The constructors and the two static factories choose the tag. Wrapping an OperationError
 * gives FSM_ERROR, adding details or passing only text gives CUSTOM_ERROR, and the factories give
 * GATT_ERROR and SCAN_ERROR. The int-only constructor leaves the tag at Java's default of 0, which
 * equals FSM_ERROR. It is the one path that fills the description from the private parse table.
 * Every field is set during construction and is only read afterwards.
 */
package com.draterio.bare.sdk.model;

import com.draterio.bare.sdk.operation.OperationError;

public class BareError {
    /**
     * These are the values stored in errorType. FSM_ERROR is private, so callers outside this
     * class see that case only as the number 0 from getErrorType.
     */
    public static final int SCAN_ERROR = 2;
    public static final int CUSTOM_ERROR = 3;
    public static final int GATT_ERROR = 1;
    private static final int FSM_ERROR = 0;
    /**
     * The code reported by the source, or -1 when the error was built from text alone.
     */
    private final int errorCode;
    private final String errorDescription;
    /**
     * Not final, but assigned only in constructors. The int-only constructor never assigns it, so
     * it keeps the default 0.
     */
    private int errorType;

    /**
     * Copies the operation error's code and text unchanged and tags the result FSM_ERROR.
     */
    public BareError(OperationError operationError) {

        this.errorCode = operationError.getErrorCode();
        this.errorDescription = operationError.getErrorDescription();
        this.errorType = FSM_ERROR;
    }

    public BareError(OperationError operationError, String details) {

        this.errorCode = operationError.getErrorCode();
        // Joins the operation error's text and the caller's details with a newline, so "Timeout"
        // plus "retry 3" becomes "Timeout\nretry 3". A null details argument is appended as the
        // word null by string concatenation.
        this.errorDescription = operationError.getErrorDescription() + "\n" + details;
        this.errorType = CUSTOM_ERROR;
    }

    public int getErrorType() {
        return errorType;
    }

    /**
     * General constructor used by both static factories. errorType is stored as given and is not
     * checked against the tag constants.
     */
    public BareError(int errorCode, String errorDescription,
                     int errorType) {

        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
        this.errorType = errorType;
    }

    public BareError(int errorcode) {

        this.errorCode = errorcode;
        // The text comes from parse, so a code without a case reads as UNKNOWN followed by the
        // code in parentheses.
        errorDescription = parse(errorcode);

    }

    public BareError(String errorDescription) {
        // Only text is supplied here, so the code is fixed at -1 and the tag is CUSTOM_ERROR.
        this.errorCode = -1;
        this.errorDescription = errorDescription;
        this.errorType = CUSTOM_ERROR;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    /**
     * Maps a device error code to display text with one switch. It is called only by the int-only
     * constructor.
     */
    private String parse(int errorcode) {


        // This is the result for any code without a case, so parse never returns null: 9999 gives
        // "UNKNOWN (9999)".
        String msg = "UNKNOWN (" + errorcode + ")";


        // Many codes share the same text, so changing a message means editing every case that
        // carries it. Java rejects a duplicate case label at compile time, so each code maps to
        // exactly one message.
        switch (errorcode) {
            case 1024:
                msg = "Device Is Off or Device is powered via USB but Inactivity Timer has Expired";
                break;
            case 1026:
                msg = "Device is Not Connected";
                break;
            case 1280:
                msg = "Device Is Off or Device is powered via USB but Inactivity Timer has Expired";
                break;
            case 1282:
                msg = "Device is Not Connected";
                break;
            case 1281:
                msg = "Device Already In Error State";
                break;
            case 1283:
                msg = "Test Not Started";
                break;
            case 1284:
                msg = "Test Already Started";
                break;
            case 1285:
                msg = "Test In Progress";
                break;
            // 1286, 1287 and 1288 fall through to one assignment, so each yields "Test Already
            // Started", the same text as 1284.
            case 1286:
            case 1287:
            case 1288:
                msg = "Test Already Started";
                break;
            case 2052:
                msg = "Test Not Ready - Blow Early";
                break;
            // The stacked labels 771 through 776 all reach the same assignment and break.
            case 771:
            case 772:
            case 773:
            case 774:
            case 775:
            case 776:
                msg = "Device Already Connected";
                break;
            case 768:
                msg = "Device Is Off or Device is powered via USB but Inactivity Timer has Expired";
                break;

            case 1536:
                msg = "Device Is Off or Device is powered via USB but Inactivity Timer has Expired";
                break;
            case 1537:
                msg = "Device Already In Error State";
                break;
            case 1538:
                msg = "Device is Not Connected";
                break;
            case 1539:
                msg = "Test Not Started";
                break;

            case 1541:
                msg = "Waiting For Sample (Positive Pressure)";
                break;
            case 1542:
                msg = "Sample Not Received";
                break;
            case 1543:
                msg = "Analyzing Incomplete";
                break;

            case 2560:
                msg = "Device Is Off or Device is powered via USB but Inactivity Timer has Expired";
                break;
            case 2562:
                msg = "Device is Not Connected";
                break;
            case 2561:
                msg = "Device Already In Error State";
                break;
            case 2563:
                msg = "Test Not Started";
                break;

            case 2564:
                msg = "Test Not Ready";
                break;
            case 2565:
                msg = "Waiting For Sample (Positive Pressure)";
                break;
            case 2566:
                msg = "Bad Blow - Insufficient Volume";
                break;
            case 2567:
                msg = "Bad Blow - Pressure While Analyzing";
                break;
            case 2568:
                msg = "Bad Blow - Pressure After Test";
                break;

            case 2050:
                msg = "Device is Not Connected";
                break;
            case 2054:
                msg = "Test In Progress";
                break;
            case 2055:
                msg = "Bad Blow - Pressure While Analyzing";
                break;
            case 2056:
                msg = "Bad Blow - Pressure After Test";
                break;


            case 2304:
                msg = "Device Is Off or Device is powered via USB but Inactivity Timer has Expired";
                break;

            case 2049:
                msg = "Device Already In Error State";
                break;
            case 2048:
                msg = "Device Is Off or Device is powered via USB but Inactivity Timer has Expired";
                break;

            case 2305:
                msg = "Device Already In Error State";
                break;
            case 2306:
                msg = "Device is Not Connected";
                break;
            case 2307:
                msg = "Test Not Started";
                break;
            case 2308:
                msg = "Test Not Ready - Blow Early";
                break;
            case 2309:
                msg = "Waiting For Sample (Positive Pressure) - Bad Blow";
                break;
            case 2310:
                msg = "Bad Blow";
                break;
            case 2311:
                msg = "Bad Blow - Pressure While Analyzing";
                break;
            case 2312:
                msg = "Bad Blow - Pressure After Test";
                break;


            case 2816:
                msg = "Device Is Off or Device is powered via USB but Inactivity Timer has Expired";
                break;
            case 2817:
                msg = "Device Already In Error State";
                break;
            case 2818:
                msg = "Device is Not Connected";
                break;
            case 2819:
                msg = "Test Not Started";
                break;

            case 2820:
                msg = "Test Not Ready";
                break;
            case 2821:
                msg = "Waiting For Sample (Positive Pressure)";
                break;

            case 2823:
            case 2824:
                msg = "Sample Already Collected";
                break;

            case 3072:
                msg = "Device Is Off or Device is powered via USB but Inactivity Timer has Expired";
                break;
            case 3073:
                msg = "Device Already In Error State";
                break;
            case 3074:
                msg = "Device is Not Connected";
                break;
            case 3075:
                msg = "Test Not Started";
                break;

            case 3076:
                msg = "Test Not Ready";
                break;
            case 3077:
                msg = "Waiting For Sample (Positive Pressure)";
                break;

            case 3078:
                msg = "Sample Not Received";
                break;

            case 3080:
                msg = "Analyzing Already Complete";
                break;


            case 3328:
                msg = "Device Is Off or Device is powered via USB but Inactivity Timer has Expired";
                break;
            case 3330:
            case 3331:
            case 3332:
            case 3333:
            case 3334:
            case 3335:
            case 3336:
                msg = "Not in Error State";
                break;


            // These six codes are not contiguous but share one message through fall-through.
            case 3585:
            case 3841:
            case 4097:
            case 4353:
            case 4609:
            case 4865:
                msg = "Device Already In Error State";
                break;


            case 5376:
                msg = "Device Is Off or Device is powered via USB but Inactivity Timer has Expired";
                break;
            case 5377:
                msg = "Device Already In Error State";
                break;
            case 5378:
            case 5379:
                msg = "Test Not Started";
                break;


            case 5120:
                msg = "Device Is Off or Device is powered via USB but Inactivity Timer has Expired";
                break;
            case 5121:
                msg = "Device Already In Error State";

                break;
            case 5122:
                msg = "Device is Not Connected";
                break;
            case 5123:
                msg = "Test Not Started";
                break;

            case 5124:
                msg = "Test Not Ready - Blow Early";
                break;
            case 5125:
                msg = "Waiting For Sample (Positive Pressure) - Bad Blow, Pressure too High";
                break;
            case 5126:
                msg = "Bad Blow, Pressure too High";
                break;
            case 5127:
                msg = "Bad Blow - Pressure While Analyzing";
                break;

            case 1792:
                msg = "Device Is Off or Device is powered via USB but Inactivity Timer has Expired";
                break;
            case 1793:
                msg = "Device Already In Error State";
                break;
            case 1794:
                msg = "Device is Not Connected";
                break;
            case 1795:
                msg = "Test Not Started";
                break;
            case 1796:
                msg = "Test Not Ready";
                break;
            case 1797:
                msg = "Waiting For Sample (Positive Pressure)";
                break;

            case 1799:
            case 1800:
                msg = "Test In Progress";
                break;

            // 514 through 520 all give "Device Already On".
            case 514:
            case 515:
            case 516:
            case 517:
            case 518:
            case 519:
            case 520:
                msg = "Device Already On";
                break;

        }

        // Reached for matched and unmatched codes alike, because every case ends in break and the
        // switch has no default branch.
        return msg;

    }

    /**
     * Builds the disconnect error from OperationError's disconnect code and text, tagged
     * GATT_ERROR. Each call returns a new object.
     */
    public static BareError disconnectedError() {
        return new BareError(OperationError.ERROR_DISCONNECTED_CODE, OperationError.ERROR_DISCONNECTED, GATT_ERROR);
    }

    /**
     * Wraps a scan failure's code and text as given, tagged SCAN_ERROR.
     */
    public static BareError scanError(int errorCode, String errorDescription) {
        return new BareError(errorCode, errorDescription, SCAN_ERROR);
    }

    @Override
    public String toString() {
        // Debug text lists the code, the description in single quotes and the numeric tag. For
        // example, new BareError(1026) prints errorCode=1026, errorDescription='Device is Not
        // Connected', errorType=0.
        return "BrACError{" +
                "errorCode=" + errorCode +
                ", errorDescription='" + errorDescription + '\'' +
                ", errorType=" + errorType +
                '}';
    }
}
