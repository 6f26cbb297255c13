/*
 * Holds the calibration standard and factor, the first two floats of the calibration-data
 * characteristic. Its characteristic constructor and toByteArray are package-private and are used
 * by FcCalData when it parses and serializes the whole record.
 */
package com.draterio.breathcheck.model;

import android.bluetooth.BluetoothGattCharacteristic;

import com.draterio.bluetoothmodule.sdk.utils.ConvertUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FcCalResult {
    private final float fcCalStandard;
    private final float fcCalFactor;

    FcCalResult(BluetoothGattCharacteristic characteristic) {
        this.fcCalStandard = ConvertUtils.characteristicFloatValue(characteristic, 0);
        // Offsets 0 and 4 are fixed by the enclosing record layout; FcFit starts right after them,
        // at 8.
        this.fcCalFactor = ConvertUtils.characteristicFloatValue(characteristic, 4);
    }

    public FcCalResult(float fcCalStandard, float fcCalFactor) {
        this.fcCalStandard = fcCalStandard;
        this.fcCalFactor = fcCalFactor;
    }

    public float getFcCalStandard() {
        return fcCalStandard;
    }

    public float getFcCalFactor() {
        return fcCalFactor;
    }

    @Override
    public String toString() {
        return "\n  fcCalStandard: " + fcCalStandard +
                "\n  fcCalFactor: " + fcCalFactor;
    }

    byte[] toByteArray() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        try {
            stream.write(ConvertUtils.floatToByteArray(fcCalStandard));
            stream.write(ConvertUtils.floatToByteArray(fcCalFactor));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return stream.toByteArray();
    }
}
