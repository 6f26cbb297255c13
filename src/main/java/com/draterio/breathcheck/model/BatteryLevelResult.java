/*
 * Holds a battery reading that may be absent; isValid is false when it is null or equals
 * UNKNOWN_RESULT, 255.
 */
package com.draterio.breathcheck.model;

public class BatteryLevelResult {
    private static final int UNKNOWN_RESULT = 255;

    private Integer _result;

    public BatteryLevelResult(Integer result) {
        _result = result;
    }

    public boolean isValid() {
        return _result != null && !_result.equals(UNKNOWN_RESULT);
    }
}
