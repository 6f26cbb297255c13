/*
 * Holds a calibration type, a standard value and a dry-gas correction factor, and converts them to
 * and from a labelled text form. description writes the three labelled fields in a fixed order.
 * The String constructor finds each label with indexOf and parses the text up to the next label,
 * so the parsers rely on that order. A missing end label or unparsable text yields INVALID or 0.
 */
package com.draterio.bare.sdk.model;

import java.util.Locale;

public class CalibrationSettings {

    private final String calibType = "calibrationType:";
    private final String standard = "standard:";
    private final String dryGas = "dryGasCorrectionFactor:";
    private CalibrationType _calibrationType;
    private Float _standar;

    private Float _dryGasFactor;

    public CalibrationSettings(CalibrationType type, Float standard, Float dryGas) {
        _calibrationType = type;
        _standar = standard;
        _dryGasFactor = dryGas;
    }

    public CalibrationSettings(String description) {
        _calibrationType = getCalibrationType(description);
        _standar = getStandar(description);
        _dryGasFactor = getDryGasFactor(description);
    }

    public CalibrationType getCalibrationType(String data) {
        String value = "";
        CalibrationType type = CalibrationType.INVALID;
        int start = data.indexOf(calibType);
        int end = data.indexOf(standard);
        // The type is the text between the two labels. For example, " 1 \n" trims to 1 and selects
        // DRYGAS. An index past the enum stays INVALID, and a negative one throws inside the try
        // and also stays INVALID. If standard: comes before calibrationType:, the substring call
        // throws outside the try.
        if (start >= 0 && end > 0) {
            start = start + calibType.length();
            value = data.substring(start, end).trim();
            try {
                int index = Integer.parseInt(value.trim());
                if (index < CalibrationType.values().length) {
                    type = CalibrationType.values()[index];
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return type;
    }

    public Float getStandar(String data) {
        float standar = 0f;
        String value = "";
        int start = data.indexOf(standard);
        int end = data.indexOf(dryGas);
        // start > 0 requires that the label does not open the string, which holds for description
        // output, where it follows the type line.
        if (start > 0 && end > 0) {
            start = start + standard.length();
            value = data.substring(start, end).trim();
            try {
                standar = Float.parseFloat(value.trim());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return standar;
    }

    public Float getDryGasFactor(String data) {
        float dryGasFactor = 0f;
        String value = "";
        int start = data.indexOf(dryGas);
        // There is no end label, so everything after this label is parsed. Float.parseFloat
        // ignores surrounding whitespace, so no trim is needed.
        if (start > 0) {
            start = start + dryGas.length();
            value = data.substring(start);
            try {
                dryGasFactor = Float.parseFloat(value);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return dryGasFactor;
    }

    public String description() {
        // Labels must stay identical to the constants above, or the String constructor will no
        // longer find the fields. Locale.ROOT writes the decimal point that Float.parseFloat reads.
        return String.format(Locale.ROOT, "calibrationType: %d \nstandard: %f \ndryGasCorrectionFactor: %f", _calibrationType.ordinal(), _standar, _dryGasFactor);
    }

    /**
     * The ordinals are the numbers description writes and getCalibrationType reads back, so
     * reordering these constants changes what stored text means.
     */
    public enum CalibrationType {
        INVALID,
        DRYGAS,
        WETBATH,
    }
}
