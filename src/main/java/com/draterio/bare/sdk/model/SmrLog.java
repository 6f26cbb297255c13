/*
 * Holds one device log: a log id, the first and last record ids, and the raw event bytes, all set
 * through the static init factory. The private constructor leaves -1 ids and an empty array, and a
 * logId of -1 marks the log as invalid. eventDataAsString renders the bytes as lowercase hex, two
 * digits per byte.
 */
package com.draterio.bare.sdk.model;

/**
 * Holds the SMR/BARE device logs.
 */
public class SmrLog {
    private long logId = -1L;
    private long firstRecordId = -1L;
    private long lastRecordId = -1L;
    private byte[] data = new byte[0];

    private SmrLog() {
    }

    public static SmrLog init(long logId, long firstId, long lastId, byte[] data) {
        SmrLog smrLog = new SmrLog();
        smrLog.logId = logId;
        smrLog.firstRecordId = firstId;
        smrLog.lastRecordId = lastId;
        smrLog.data = data;
        return smrLog;
    }

    /**
     * Null data yields an empty string. For example, the bytes {0x0A, -1} give "0aff".
     */
    public String eventDataAsString(){
        String data = "";
        if(this.data != null)
            data = encodeHexString(this.data);
        return data;
    }

    public long getFirstID(){
        return this.firstRecordId;
    }

    public long getLastID(){
        return this.lastRecordId;
    }

    public boolean isValid(){
        return this.logId != -1;
    }

    private String byteToHex(byte num) {
        char[] hexDigits = new char[2];
        // The mask after the shift drops sign extension, so a negative byte such as -1 still gives
        // the two digits "ff".
        hexDigits[0] = Character.forDigit((num >> 4) & 0xF, 16);
        hexDigits[1] = Character.forDigit((num & 0xF), 16);
        return new String(hexDigits);
    }

    private String encodeHexString(byte[] byteArray) {
        StringBuilder hexStringBuffer = new StringBuilder();
        for (byte aByteArray : byteArray) {
            hexStringBuffer.append(byteToHex(aByteArray));
        }
        return hexStringBuffer.toString();
    }
}
