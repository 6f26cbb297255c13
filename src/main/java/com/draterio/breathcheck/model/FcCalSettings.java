/*
 * Holds calibration settings (a type, a standard and a dry-gas correction factor) that are read
 * from a characteristic at offsets 0, 4 and 8, or built directly and changed through setters.
 * toByteArray writes them back in the same order. The type travels as its enum ordinal, so the
 * order of the FcCalType constants is part of the wire format.
 */
package com.draterio.breathcheck.model;

import android.bluetooth.BluetoothGattCharacteristic;

import com.draterio.bluetoothmodule.sdk.utils.ConvertUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FcCalSettings {

    private FcCalType fcCalType;
    private float fcCalStandard;
    private float fcCalDryGasCorrectionFactor;

    public FcCalSettings(BluetoothGattCharacteristic characteristic) {
        int typeInteger = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);

        // An out-of-range type number falls back to the first constant, FC_CAL_TYPE_INVALID; e.g.
        // 7 is not below 3, so it becomes invalid instead of throwing.
        if (typeInteger < FcCalType.values().length) {
            fcCalType = FcCalType.values()[typeInteger];
        } else {
            fcCalType = FcCalType.values()[0];
        }

        fcCalStandard = ConvertUtils.characteristicFloatValue(characteristic, 4);
        fcCalDryGasCorrectionFactor = ConvertUtils.characteristicFloatValue(characteristic, 8);
    }

    public FcCalSettings(FcCalType type, float standard, float factor) {
        this.fcCalType = type;
        this.fcCalStandard = standard;
        this.fcCalDryGasCorrectionFactor = factor;
    }

    public byte[] toByteArray() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        try {
            // The ordinal is written as a 4-byte integer to match the UINT32 read at offset 0.
            stream.write(ConvertUtils.integerToByteArray(fcCalType.ordinal(), 4));
            stream.write(ConvertUtils.floatToByteArray(fcCalStandard));
            stream.write(ConvertUtils.floatToByteArray(fcCalDryGasCorrectionFactor));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return stream.toByteArray();
    }

    public FcCalSettings.FcCalType getFcCalType() {
        return fcCalType;
    }

    /**
     * Unlike the constructor, this does not clamp: a value outside 0 to 2, negatives included,
     * throws ArrayIndexOutOfBoundsException. It uses no instance state.
     */
    public FcCalSettings.FcCalType fromInt(int value) {
        return FcCalType.values()[value];
    }

    public void setFcCalType(FcCalType fcCalType) {
        this.fcCalType = fcCalType;
    }

    public float getFcCalStandard() {
        return fcCalStandard;
    }

    public void setFcCalStandard(float fcCalStandard) {
        this.fcCalStandard = fcCalStandard;
    }

    public float getFcCalDryGasCorrectionFactor() {
        return fcCalDryGasCorrectionFactor;
    }

    public void setFcCalDryGasCorrectionFactor(float fcCalDryGasCorrectionFactor) {
        this.fcCalDryGasCorrectionFactor = fcCalDryGasCorrectionFactor;
    }

    @Override
    public String toString() {
        return "\n fcCalType: " + fcCalType.name() +
                "\n fcCalStandard: " + fcCalStandard +
                "\n fcCalDryGasCorrectionFactor: " + fcCalDryGasCorrectionFactor;
    }

    /**
     * Declaration order sets the wire numbers 0, 1 and 2.
     */
    public enum FcCalType {
        FC_CAL_TYPE_INVALID, FC_CAL_TYPE_DRY_GAS, FC_CAL_TYPE_WET_BATH
    }
}
