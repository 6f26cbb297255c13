/*
 * Wraps a battery reading and reports whether it is usable; null and the value 255 both count as
 * unknown.
 */
package com.draterio.bare.sdk.model;

public class BatteryLevelResult {

    private static final int UNKNOWN_RESULT = 255;
    private Integer _result;

    public BatteryLevelResult(Integer value) {
        _result = value;
    }

    public boolean isValid() {
        return (_result != null && !_result.equals(UNKNOWN_RESULT));
    }
}
