/*
 * Holds a calibration record made of an FcCalResult, an FcFit, an offset float and a type, either
 * parsed from one BLE characteristic or built from values. Parsing reads fixed offsets:
 * FcCalResult from bytes 0 to 7, FcFit from 8 to 27, the offset float at 28 and an unsigned byte
 * at 32. toByteArray writes the parts back in the same order.
 */
package com.draterio.bare.sdk.model;

import android.bluetooth.BluetoothGattCharacteristic;

import com.draterio.bare.sdk.utils.ConvertUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FcCalData
{
    private final FcCalResult fcCalResult;
    private final FcFit fcFit;
    private final float fcCalFcOffset;
    private final int fcCalType;

    public FcCalData(BluetoothGattCharacteristic characteristic)
    {
        fcCalResult = new FcCalResult(characteristic);
        fcFit = new FcFit(characteristic);
        fcCalFcOffset = ConvertUtils.characteristicFloatValue(characteristic, 28);
        // The value needs at least 33 bytes. A shorter value makes getIntValue return null, and
        // unboxing that null into the int field throws NullPointerException.
        fcCalType = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 32);
    }

    public FcCalData(FcCalResult fcCalResult, FcFit fcFit, float fcCalFcOffset, int fcCalType)
    {
        this.fcCalResult = fcCalResult;
        this.fcFit = fcFit;
        this.fcCalFcOffset = fcCalFcOffset;
        this.fcCalType = fcCalType;
    }

    public FcCalResult getFcCalResult()
    {
        return fcCalResult;
    }

    public FcFit getFcFit()
    {
        return fcFit;
    }

    public float getFcCalFcOffset()
    {
        return fcCalFcOffset;
    }

    public int getFcCalType()
    {
        return fcCalType;
    }

    @Override
    public String toString() {
        return "\n fcCalResult: " + fcCalResult +
                "\n fcFit: " + fcFit +
                "\n fcCalFcOffset: " + fcCalFcOffset +
                "\n fcCalType: " + fcCalType;
    }

    /**
     * Concatenates the parts in parse order: result, fit, offset, then a type with width 1 to
     * mirror the single byte read at offset 32.
     */
    public byte[] toByteArray()
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try
        {
            stream.write(fcCalResult.toByteArray());
            stream.write(fcFit.toByteArray());
            stream.write(ConvertUtils.floatToByteArray(fcCalFcOffset));
            stream.write(ConvertUtils.integerToByteArray(fcCalType, 1));
        }
        catch (IOException e)
        {
            // Not reached with a ByteArrayOutputStream; the catch exists only because
            // OutputStream.write(byte[]) declares IOException.
            e.printStackTrace();
        }

        return stream.toByteArray();
    }
}
