/*
 * Holds the five floats of a fitted calibration curve, which sit at offsets 8 to 24 of the
 * calibration-data characteristic, between FcCalResult and the offset field that FcCalData reads
 * itself. FcCalData builds it from the characteristic and joins its toByteArray output into the
 * full record.
 */
package com.draterio.breathcheck.model;

import android.bluetooth.BluetoothGattCharacteristic;

import com.draterio.bluetoothmodule.sdk.utils.ConvertUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FcFit {
    private final float A;
    private final float B;
    private final float K;
    private final float area;
    /**
     * Stored as a float although named an index, so it is also written back as a float.
     */
    private final float curvePeakIdx;

    /**
     * Reads five floats 4 bytes apart, starting at 8; the order A, B, K, area, curvePeakIdx must
     * match toByteArray.
     */
    FcFit(BluetoothGattCharacteristic characteristic) {
        this.A = ConvertUtils.characteristicFloatValue(characteristic, 8);
        this.B = ConvertUtils.characteristicFloatValue(characteristic, 12);
        this.K = ConvertUtils.characteristicFloatValue(characteristic, 16);
        this.area = ConvertUtils.characteristicFloatValue(characteristic, 20);
        this.curvePeakIdx = ConvertUtils.characteristicFloatValue(characteristic, 24);
    }

    public FcFit(float A, float B, float K, float area, float peakIdx) {
        this.A = A;
        this.B = B;
        this.K = K;
        this.area = area;
        this.curvePeakIdx = peakIdx;
    }

    @Override
    public String toString() {
        return "\n  A: " + A +
                "\n  B: " + B +
                "\n  K: " + K +
                "\n  area: " + area +
                "\n  curvePeakIdx: " + curvePeakIdx;
    }

    byte[] toByteArray() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        try {
            stream.write(ConvertUtils.floatToByteArray(A));
            stream.write(ConvertUtils.floatToByteArray(B));
            stream.write(ConvertUtils.floatToByteArray(K));
            stream.write(ConvertUtils.floatToByteArray(area));
            stream.write(ConvertUtils.floatToByteArray(curvePeakIdx));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return stream.toByteArray();
    }
}
