/*
 * Holds six float pressure and volume constants plus an integer mid-pressure threshold, all
 * immutable. One constructor parses them from a Bluetooth characteristic at fixed offsets, the
 * other takes them directly. toByteArray writes them back in the same order, so its output follows
 * the layout the parsing constructor reads.
 */
package com.draterio.breathcheck.model;

import android.bluetooth.BluetoothGattCharacteristic;

import com.draterio.bluetoothmodule.sdk.utils.ConvertUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PressureConstants {
    private final float pressureCoefficient;
    private final float pressureExponent;
    private final float volumeConstantHigh;
    private final float volumeConstantLow;
    private final float volumeExponentHigh;
    private final float volumeExponentLow;
    /**
     * The only integer field; it takes the last 4-byte slot, at offset 24.
     */
    private final int midPressureThreshold;

    /**
     * Reads six floats at offsets 0 through 20, 4 bytes apart and in declaration order, then the
     * threshold as an unsigned 32-bit value at 24, so the offsets assume a 28-byte layout.
     */
    public PressureConstants(BluetoothGattCharacteristic characteristic) {
        this.pressureCoefficient = ConvertUtils.characteristicFloatValue(characteristic, 0);
        this.pressureExponent = ConvertUtils.characteristicFloatValue(characteristic, 4);
        this.volumeConstantHigh = ConvertUtils.characteristicFloatValue(characteristic, 8);
        this.volumeConstantLow = ConvertUtils.characteristicFloatValue(characteristic, 12);
        this.volumeExponentHigh = ConvertUtils.characteristicFloatValue(characteristic, 16);
        this.volumeExponentLow = ConvertUtils.characteristicFloatValue(characteristic, 20);
        this.midPressureThreshold = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 24);
    }

    /**
     * Takes the values in the same order as the serialized layout, so a caller can build constants
     * locally before writing them.
     */
    public PressureConstants(float pressureCoefficient, float pressureExponent, float volumeConstantHigh, float volumeConstantLow, float volumeExponentHigh, float volumeExponentLow, int midPressureThreshold) {
        this.pressureCoefficient = pressureCoefficient;
        this.pressureExponent = pressureExponent;
        this.volumeConstantHigh = volumeConstantHigh;
        this.volumeConstantLow = volumeConstantLow;
        this.volumeExponentHigh = volumeExponentHigh;
        this.volumeExponentLow = volumeExponentLow;
        this.midPressureThreshold = midPressureThreshold;
    }

    public float getPressureCoefficient() {
        return pressureCoefficient;
    }

    public float getPressureExponent() {
        return pressureExponent;
    }

    public float getVolumeConstantHigh() {
        return volumeConstantHigh;
    }

    public float getVolumeConstantLow() {
        return volumeConstantLow;
    }

    public float getVolumeExponentHigh() {
        return volumeExponentHigh;
    }

    public float getVolumeExponentLow() {
        return volumeExponentLow;
    }

    public int getMidPressureThreshold() {
        return midPressureThreshold;
    }

    @Override
    public String toString() {
        return "\n pressureCoefficient: " + pressureCoefficient +
                "\n pressureExponent: " + pressureExponent +
                "\n volumeConstantHigh: " + volumeConstantHigh +
                "\n volumeConstantLow: " + volumeConstantLow +
                "\n volumeExponentHigh: " + volumeExponentHigh +
                "\n volumeExponentLow: " + volumeExponentLow +
                "\n midPressureThreshold: " + midPressureThreshold;
    }

    /**
     * Writes the floats in the order the constructor reads them, then the threshold as a 4-byte
     * integer to mirror the UINT32 read, so the bytes line up with the offsets the characteristic
     * constructor expects.
     */
    public byte[] toByteArray() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        try {
            stream.write(ConvertUtils.floatToByteArray(pressureCoefficient));
            stream.write(ConvertUtils.floatToByteArray(pressureExponent));
            stream.write(ConvertUtils.floatToByteArray(volumeConstantHigh));
            stream.write(ConvertUtils.floatToByteArray(volumeConstantLow));
            stream.write(ConvertUtils.floatToByteArray(volumeExponentHigh));
            stream.write(ConvertUtils.floatToByteArray(volumeExponentLow));
            stream.write(ConvertUtils.integerToByteArray(midPressureThreshold, 4));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return stream.toByteArray();
    }
}
