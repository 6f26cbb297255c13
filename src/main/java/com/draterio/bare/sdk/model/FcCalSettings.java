/*
 * Holds calibration settings (a type, a standard and a dry-gas correction factor) and converts
 * them to and from a characteristic value. The type occupies a uint32 at offset 0, and the two
 * floats follow at offsets 4 and 8. toByteArray writes the same three fields in the same order.
 * Unlike the other calibration classes, its fields have setters, so an instance can be read,
 * edited and written back.
 */
package com.draterio.bare.sdk.model;

import android.bluetooth.BluetoothGattCharacteristic;

import com.draterio.bare.sdk.utils.ConvertUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FcCalSettings
{
    /**
     * Ordinals are the wire values: FC_CAL_TYPE_INVALID 0, FC_CAL_TYPE_DRY_GAS 1,
     * FC_CAL_TYPE_WET_BATH 2. Reordering the constants changes what is sent and parsed.
     */
    public enum FcCalType {
        FC_CAL_TYPE_INVALID,
        FC_CAL_TYPE_DRY_GAS,
        FC_CAL_TYPE_WET_BATH
    }

    private FcCalType fcCalType;
    private float fcCalStandard;
    private float fcCalDryGasCorrectionFactor;

    public FcCalSettings(FcCalType fcCalType, float fcCalStandard, float fcCalDryGasCorrectionFactor)
    {
        this.fcCalType = fcCalType;
        this.fcCalStandard = fcCalStandard;
        this.fcCalDryGasCorrectionFactor = fcCalDryGasCorrectionFactor;
    }

    public FcCalSettings(BluetoothGattCharacteristic characteristic)
    {
        int fcCalTypeInt =  characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);
        int totalTypes = FcCalType.values().length;
        // Values past the last ordinal fall back to the first constant: 1 gives
        // FC_CAL_TYPE_DRY_GAS, while 7 gives FC_CAL_TYPE_INVALID.
        if (fcCalTypeInt < totalTypes)
        {
            fcCalType = FcCalType.values()[fcCalTypeInt];
        }
        else
        {
            fcCalType = FcCalType.values()[0];
        }

        fcCalStandard = ConvertUtils.characteristicFloatValue(characteristic, 4);
        fcCalDryGasCorrectionFactor = ConvertUtils.characteristicFloatValue(characteristic, 8);
    }

    public byte[] toByteArray()
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try
        {
            // The type goes out as its ordinal with width 4, mirroring the uint32 read at offset
            // 0.
            stream.write(ConvertUtils.integerToByteArray(fcCalType.ordinal(), 4));
            stream.write(ConvertUtils.floatToByteArray(fcCalStandard));
            stream.write(ConvertUtils.floatToByteArray(fcCalDryGasCorrectionFactor));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return stream.toByteArray();
    }

    public FcCalType getFcCalType()
    {
        return fcCalType;
    }

    /**
     * Indexes values() directly with no range check, so anything outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException. It reads no instance state.
     */
    public FcCalType fromInt(int value)
    {
        return FcCalType.values()[value];
    }

    public void setFcCalType(FcCalType fcCalType)
    {
        this.fcCalType = fcCalType;
    }

    public float getFcCalStandard()
    {
        return fcCalStandard;
    }

    public void setFcCalStandard(float fcCalStandard)
    {
        this.fcCalStandard = fcCalStandard;
    }

    public float getFcCalDryGasCorrectionFactor()
    {
        return fcCalDryGasCorrectionFactor;
    }

    public void setFcCalDryGasCorrectionFactor(float fcCalDryGasCorrectionFactor)
    {
        this.fcCalDryGasCorrectionFactor = fcCalDryGasCorrectionFactor;
    }

    @Override
    public String toString() {
        return "\n fcCalType: " + fcCalType.name() +
                "\n fcCalStandard: " + fcCalStandard +
                "\n fcCalDryGasCorrectionFactor: " + fcCalDryGasCorrectionFactor;
    }
}
