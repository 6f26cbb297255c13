/*
 * Holds five curve-fit floats (A, B, K, area and curvePeakIdx), either parsed from consecutive
 * 4-byte slots at offsets 8 to 24 of a characteristic or supplied directly. toByteArray writes
 * them back in the same order. They form the middle part of FcCalData's byte form, after
 * FcCalResult.
 */
package com.draterio.bare.sdk.model;

import android.bluetooth.BluetoothGattCharacteristic;

import com.draterio.bare.sdk.utils.ConvertUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FcFit
{
    private final float A;
    private final float B;
    private final float K;
    private final float area;
    private final float curvePeakIdx;

    /**
     * Offsets start at 8 because bytes 0 to 7 of the same value hold FcCalResult, and they end at
     * 24 because FcCalData reads its offset float at 28.
     */
    FcFit(BluetoothGattCharacteristic characteristic)
    {
        A = ConvertUtils.characteristicFloatValue(characteristic, 8);
        B = ConvertUtils.characteristicFloatValue(characteristic, 12);
        K = ConvertUtils.characteristicFloatValue(characteristic, 16);
        area = ConvertUtils.characteristicFloatValue(characteristic, 20);
        curvePeakIdx = ConvertUtils.characteristicFloatValue(characteristic, 24);
    }

    public FcFit(float A, float B, float K, float area, float curvePeakIdx)
    {
        this.A = A;
        this.B = B;
        this.K = K;
        this.area = area;
        this.curvePeakIdx = curvePeakIdx;
    }

    @Override
    public String toString()
    {
        return "\n  A: " + A +
                "\n  B: " + B +
                "\n  K: " + K +
                "\n  area: " + area +
                "\n  curvePeakIdx: " + curvePeakIdx;
    }

    /**
     * The write order must match the read offsets, with A first and curvePeakIdx last; this method
     * is package-private and called from FcCalData.
     */
    byte[] toByteArray()
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try
        {
            stream.write(ConvertUtils.floatToByteArray(A));
            stream.write(ConvertUtils.floatToByteArray(B));
            stream.write(ConvertUtils.floatToByteArray(K));
            stream.write(ConvertUtils.floatToByteArray(area));
            stream.write(ConvertUtils.floatToByteArray(curvePeakIdx));
        }
        catch (IOException e)
        {
            // Not reached with a ByteArrayOutputStream; the catch exists only because
            // write(byte[]) declares IOException.
            e.printStackTrace();
        }
        return stream.toByteArray();
    }
}
