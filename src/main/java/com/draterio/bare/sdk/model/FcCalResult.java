/*
 * Holds two calibration floats, either read from bytes 0 and 4 of a characteristic or given
 * directly. It serializes them back in that order as the leading part of FcCalData's byte form.
 */
package com.draterio.bare.sdk.model;

import android.bluetooth.BluetoothGattCharacteristic;

import com.draterio.bare.sdk.utils.ConvertUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FcCalResult
{
    private final float fcCalStandard;
    private final float fcCalFactor;

    /**
     * Package-private and called from FcCalData; the offsets are absolute positions in the
     * characteristic value that FcCalData also reads.
     */
    FcCalResult(BluetoothGattCharacteristic characteristic)
    {
        fcCalStandard = ConvertUtils.characteristicFloatValue(characteristic, 0);
        fcCalFactor = ConvertUtils.characteristicFloatValue(characteristic, 4);
    }

    public FcCalResult(float fcCalStandard, float fcCalFactor)
    {
        this.fcCalStandard = fcCalStandard;
        this.fcCalFactor = fcCalFactor;
    }

    public float getFcCalStandard()
    {
        return fcCalStandard;
    }

    public float getFcCalFactor()
    {
        return fcCalFactor;
    }

    @Override
    public String toString()
    {
        return "\n  fcCalStandard: " + fcCalStandard +
                "\n  fcCalFactor: " + fcCalFactor;
    }

    /**
     * Writes fcCalStandard, then fcCalFactor, matching the read order; it is package-private and
     * called from FcCalData.
     */
    byte[] toByteArray()
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try
        {
            stream.write(ConvertUtils.floatToByteArray(fcCalStandard));
            stream.write(ConvertUtils.floatToByteArray(fcCalFactor));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return stream.toByteArray();
    }
}
