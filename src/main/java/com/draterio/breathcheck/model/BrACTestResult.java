/*
 * Immutable pair of a BrAC reading and a calibration timestamp, with a readable string form.
 */
package com.draterio.breathcheck.model;

import java.util.Date;

public class BrACTestResult {

    private final float brac;
    private final long calibrationDate;

    public BrACTestResult(float brac, long calibrationDate) {
        this.brac = brac;
        this.calibrationDate = calibrationDate;
    }

    public float getBrac() {
        return brac;
    }

    public long getCalibrationDate() {
        return calibrationDate;
    }

    @Override
    public String toString() {
        // The timestamp goes through java.util.Date, so it is taken as milliseconds since the
        // epoch and printed in the default time zone.
        return "\n  BrAC: " + brac +
                "\n  Calibration Date: " + new Date(calibrationDate);
    }
}
