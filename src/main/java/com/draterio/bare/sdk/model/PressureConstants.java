/*
 * Holds seven pressure and volume constants that are exchanged with the device through one GATT
 * characteristic. The first constructor parses a received characteristic: six floats at offsets 0,
 * 4, 8, 12, 16 and 20, then an unsigned 32-bit threshold at offset 24, so the value must span
 * bytes 0 to 27. The second constructor takes the values directly. toByteArray emits the fields in
 * the same order that the parsing constructor reads them. All fields are final, so an instance
 * never changes after it is built.
 */
package com.draterio.bare.sdk.model;

import android.bluetooth.BluetoothGattCharacteristic;

import com.draterio.bare.sdk.utils.ConvertUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Holds the pressure constants.
 */
public class PressureConstants {
    private final float pressureCoefficient;
    private final float pressureExponent;
    private final float volumeConstantHigh;
    private final float volumeConstantLow;
    private final float volumeExponentHigh;
    private final float volumeExponentLow;
    private final int midPressureThreshold;

    /**
     * Field order here defines the expected layout: each float comes from
     * ConvertUtils.characteristicFloatValue at its own 4-byte step, and a later field never
     * depends on an earlier one.
     */
    public PressureConstants(BluetoothGattCharacteristic pressureCharacteristic){
        this.pressureCoefficient = ConvertUtils.characteristicFloatValue(pressureCharacteristic,0);
        this.pressureExponent = ConvertUtils.characteristicFloatValue(pressureCharacteristic,4);
        this.volumeConstantHigh = ConvertUtils.characteristicFloatValue(pressureCharacteristic,8);
        this.volumeConstantLow = ConvertUtils.characteristicFloatValue(pressureCharacteristic,12);
        this.volumeExponentHigh = ConvertUtils.characteristicFloatValue(pressureCharacteristic,16);
        this.volumeExponentLow = ConvertUtils.characteristicFloatValue(pressureCharacteristic,20);
        // The threshold is an unsigned 32-bit value at offset 24. getIntValue
        // returns null when the value is too short, and unboxing that null into the int field
        // throws.
        this.midPressureThreshold = pressureCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32,24);
    }

    /**
     * Builds constants from plain values, for example to send new ones to the device. No range or
     * sign checks are applied to any argument.
     */
    public PressureConstants(float pressureCoefficient,
                             float pressureExponent,
                             float volumeConstantHigh,
                             float volumeConstantLow,
                             float volumeExponentHigh,
                             float volumeExponentLow,
                             int midPressureThreshold){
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

    /**
     * The threshold is kept in a signed int, and toByteArray writes it back as four bytes.
     */
    public int getMidPressureThreshold() {
        return midPressureThreshold;
    }

    @Override
    public String toString(){
        // Debug text with one field per line, each preceded by a newline, so the string starts
        // with a line break.
        return ("\n pressureCoefficient: " + this.pressureCoefficient)+
                ("\n pressureExponent: "+ this.pressureExponent)+
                ("\n volumeConstantHigh: " + this.volumeConstantHigh)+
                ("\n volumeConstantLow: " + this.volumeConstantLow)+
                ("\n volumeExponentHigh: " + this.volumeExponentHigh)+
                ("\n volumeExponentLow: " + this.volumeExponentLow) +
                ("\n midPressureThreshold: " + this.midPressureThreshold);
    }

    /**
     * Serializes the six floats and then the threshold in the order the parsing constructor reads
     * them, so the bytes can go back to the same characteristic. ByteArrayOutputStream writes to
     * memory, but write(byte[]) still declares IOException. If one is thrown, it is printed and
     * whatever was written up to that point is returned.
     */
    public byte[] toByteArray(){
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            bytes.write(ConvertUtils.floatToByteArray(this.pressureCoefficient));
            bytes.write(ConvertUtils.floatToByteArray(this.pressureExponent));
            bytes.write(ConvertUtils.floatToByteArray(this.volumeConstantHigh));
            bytes.write(ConvertUtils.floatToByteArray(this.volumeConstantLow));
            bytes.write(ConvertUtils.floatToByteArray(this.volumeExponentHigh));
            bytes.write(ConvertUtils.floatToByteArray(this.volumeExponentLow));
            // The explicit width of four makes the threshold fill the same four-byte slot at
            // offset 24 that the constructor reads.
            bytes.write(ConvertUtils.integerToByteArray(this.midPressureThreshold,4));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes.toByteArray();

    }
}
