/*
 * Bundles calibration output read from one Bluetooth characteristic: a result pair, a curve fit, a
 * float offset and a one-byte type. The characteristic constructor passes the same characteristic
 * to FcCalResult and FcFit, which each read their own fixed offsets, and then reads the last two
 * fields itself. toByteArray writes all parts back in that same order.
 */
package com.draterio.breathcheck.model;

import android.bluetooth.BluetoothGattCharacteristic;

import com.draterio.bluetoothmodule.sdk.utils.ConvertUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FcCalData {
    private final FcCalResult fcCalResult;
    private final FcFit fcFit;
    private final float fcCalFcOffset;
    private final int fcCalType;

    public FcCalData(BluetoothGattCharacteristic characteristic) {
        this.fcCalResult = new FcCalResult(characteristic);
        this.fcFit = new FcFit(characteristic);
        // FcCalResult covers offsets 0 and 4 and FcFit covers 8 to 24, so this class reads from 28
        // onward; moving any offset shifts everything after it.
        this.fcCalFcOffset = ConvertUtils.characteristicFloatValue(characteristic, 28);
        this.fcCalType = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 32);
    }

    public FcCalData(FcCalResult fcCalResult, FcFit fcFid, float fcCalFcOffset, int fcCalType) {
        this.fcCalResult = fcCalResult;
        this.fcFit = fcFid;
        this.fcCalFcOffset = fcCalFcOffset;
        this.fcCalType = fcCalType;
    }

    public FcCalResult getFcCalResult() {
        return fcCalResult;
    }

    public FcFit getFcFit() {
        return fcFit;
    }

    public float getFcCalFcOffset() {
        return fcCalFcOffset;
    }

    public int getFcCalType() {
        return fcCalType;
    }

    @Override
    public String toString() {
        return "\n fcCalResult: " + fcCalResult +
                "\n fcFit: " + fcFit +
                "\n fcCalFcOffset: " + fcCalFcOffset +
                "\n fcCalType: " + fcCalType;
    }

    public byte[] toByteArray() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        try {
            stream.write(fcCalResult.toByteArray());
            stream.write(fcFit.toByteArray());
            stream.write(ConvertUtils.floatToByteArray(fcCalFcOffset));
            // Written as one byte to match the UINT8 read at offset 32, so the serialized layout
            // mirrors the parsed one.
            stream.write(ConvertUtils.integerToByteArray(fcCalType, 1));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return stream.toByteArray();
    }
}
