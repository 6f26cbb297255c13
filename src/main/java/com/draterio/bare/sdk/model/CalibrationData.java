/*
 * Holds a calibration record made of a serial number and four 16-bit values: the low and high set
 * points and the low and high values. It can be built from fields or decoded from raw bytes.
 * toByteArray writes the same fields back in the same order.
 */
package com.draterio.bare.sdk.model;

import com.draterio.bare.sdk.utils.ConvertUtils;
import com.draterio.bare.sdk.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

public class CalibrationData {

    private String serialNumber = "";
    private Short setPointLow = -1;
    private Short setPointHigh = -1;
    private Short valueLow = -1;
    private Short valueHigh = -1;

    public CalibrationData(String serial, Short setPointLow, Short setPointHigh, Short valueLow, Short valueHigh) {

        this.serialNumber = serial;
        this.setPointLow = setPointLow;
        this.setPointHigh = setPointHigh;
        this.valueLow = valueLow;
        this.valueHigh = valueHigh;
    }


    /**
     * Needs at least 18 bytes, 10 for the serial and 2 for each short, or getShort throws
     * BufferUnderflowException. Any bytes past the 18th are ignored.
     */
    public CalibrationData(byte[] data) {

        Log.e("Data:", new String(data));

        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.BIG_ENDIAN);

        byte[] serialNumberBytes = new byte[10];

        buffer.get(serialNumberBytes, 0, 10);

        // Decoded with the platform default charset. All 10 bytes are kept, so trailing zero bytes
        // remain in the string.
        this.serialNumber = new String(serialNumberBytes);
        // Reading big-endian and then reversing the bytes decodes each value as little-endian. For
        // example, bytes 0x34 0x12 read as 0x3412 and become 0x1234, which is 4660.
        this.setPointLow = Short.reverseBytes(buffer.getShort());
        this.setPointHigh = Short.reverseBytes(buffer.getShort());
        this.valueLow = Short.reverseBytes(buffer.getShort());
        this.valueHigh = Short.reverseBytes(buffer.getShort());
        Log.e("Data:", "Finish wrap");
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public Short getSetPointLow() {
        return setPointLow;
    }

    public Short getSetPointHigh() {
        return setPointHigh;
    }

    public Short getValueLow() {
        return valueLow;
    }

    public Short getValueHigh() {
        return valueHigh;
    }

    public byte[] toByteArray() {
        //0-9 serial number
        //10-11 set_point_low
        //12-13 set_point_high
        //14-15 value_low
        //16-17 value_high

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            // The serial contributes as many bytes as getBytes returns in the default charset, so
            // the offsets in the layout above hold only for a 10-byte serial.
            outputStream.write(serialNumber.getBytes());

            outputStream.write(ConvertUtils.shortToByteArray(setPointLow));
            outputStream.write(ConvertUtils.shortToByteArray(setPointHigh));
            outputStream.write(ConvertUtils.shortToByteArray(valueLow));
            outputStream.write(ConvertUtils.shortToByteArray(valueHigh));

        } catch (IOException e) {
            // OutputStream.write(byte[]) declares IOException, so this catch is required to
            // compile. If a write fails, the bytes written so far are still returned below.
            e.printStackTrace();
        }

        return outputStream.toByteArray();
    }

    @Override
    public String toString() {
        return String.format(Locale.US,
                "{\nserial_number:%s set_point_low: %d\nset_point_high: %d\nvalue_low: %d\nvalue_high: %d\n}", this.serialNumber, this.setPointLow, this.setPointHigh, this.valueLow, this.valueHigh);
    }

    public String description() {
        return toString();
    }
}
