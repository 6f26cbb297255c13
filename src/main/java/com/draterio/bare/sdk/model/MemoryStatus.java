package com.draterio.bare.sdk.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

/**
 * Model for reading the memory Status.
 * Holds the Event count, Memory Used By Percent variables.
 */
public class MemoryStatus {
    Short eventCount;
    Short memoryUsedByPercent;

    /**
     * Returns the percentage of memory being utilized.
     *
     * @return Short type.
     */
    public Short getMemoryUsedByPercent() {
        return memoryUsedByPercent;
    }

    /**
     * Returns The number of events.
     * If the value is -1 then the event count was not reported.
     *
     * @return Short type.
     */
    public Short getEventCount() {
        return eventCount;
    }

    /**
     * Default Constructor Method to initialize the MemoryStatus class.
     *
     * @param b byte array containing the multiple Memory status values.
     */
    public MemoryStatus(byte[] b) {
        // -1 marks a field the payload did not report; a one-byte payload leaves eventCount at -1.
        eventCount = -1;
        memoryUsedByPercent = -1;
        //if the byte array contains the multiple status values
        ByteBuffer bb = ByteBuffer.wrap(b);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        // With two or more bytes, the payload needs at least four, or the second getShort throws
        // BufferUnderflowException. Reversing a little-endian read gives big-endian order: bytes
        // 00 05 give eventCount 5.
        if (b.length > 1) {
            eventCount = Short.reverseBytes(bb.getShort());
            memoryUsedByPercent = Short.reverseBytes(bb.getShort());
        } else {
            // A single byte is read as unsigned (0 to 255). An empty array throws
            // ArrayIndexOutOfBoundsException here.
            memoryUsedByPercent = (short) (b[0] & 0xFF);
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "{\neventCount: %d\nmemoryUsedByPercent: %d\n}",
                this.eventCount,
                this.memoryUsedByPercent);
    }

}
