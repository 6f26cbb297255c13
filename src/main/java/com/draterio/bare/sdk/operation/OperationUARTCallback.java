/*
 * Rebuilds one log frame that arrives split across several byte chunks. Each chunk goes to
 * onUpdate: a chunk starting with the text SOF begins collecting, later chunks are appended, and a
 * chunk ending with EOF causes the whole buffer to be parsed by ParserUtils.processLog and the
 * resulting SmrLog passed to the registered callback. The fields keep the frame in progress
 * between calls, so chunks must arrive in order, and setCallback clears that state.
 */
package com.draterio.bare.sdk.operation;

import com.draterio.bare.sdk.model.SmrLog;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class OperationUARTCallback {

    private OperationCallback<SmrLog> callback;
    /**
     * True until a SOF chunk is seen; it returns to true after EOF or after a stray SOF in the
     * middle of a frame.
     */
    private boolean isWaitingForNextSof = true;
    private byte[] data = new byte[]{};
    private int currentPackageIndex = -1;

    /**
     * Clearing the partial frame here means a new callback never receives a log whose first chunks
     * came before it was set.
     */
    public void setCallback(OperationCallback<SmrLog> callback){
        data = new byte[]{};
        currentPackageIndex = -1;
        isWaitingForNextSof = true;
        this.callback = callback;
    }

    public void onUpdate(byte[] bytes) {
        try {

            // Example: a single chunk such as "SOF1" + body + "EOF" + one more byte both starts
            // and ends the frame, so it is parsed on this one call.
            if (isWaitingForNextSof) {
                byte[] bytesSub = getSubdata(bytes, 0, 4);

                String str = new String(bytesSub);
                if (str.startsWith("SOF")) {
                    // A frame starts afresh, also after a frame whose parse failed left its bytes.
                    data = bytes.clone();
                    currentPackageIndex = subPackageIndex(str);
                    isWaitingForNextSof = false;

                    // The last four bytes are checked for EOF; a chunk shorter than four bytes
                    // makes getSubdata throw, and the catch below drops that chunk.
                    bytesSub = getSubdata(bytes, bytes.length - 4, 4);
                    str = new String(bytesSub);
                    if (str.startsWith("EOF")) {
                        isWaitingForNextSof = true;
                        sendLog(ParserUtils.processLog(ByteBuffer.wrap(data)));
                    }
                }
            } else {
                if(data.length > 0 && bytes != null && bytes.length > 0) {
                    byte[] bytesSub = getSubdata(bytes, 0, 4);
                    String str = new String(bytesSub);
                    // A new SOF in mid-frame discards the collected bytes, and the SOF chunk
                    // itself is not kept, so collecting resumes only at the next SOF chunk.
                    if (str.startsWith("SOF")) {
                        isWaitingForNextSof = true;
                        data = new byte[]{};
                    } else {
                        data = concat(data, bytes);

                        bytesSub = getSubdata(bytes, bytes.length - 4, 4);
                        str = new String(bytesSub);
                        if (str.startsWith("EOF")) {
                            isWaitingForNextSof = true;
                            sendLog(ParserUtils.processLog(ByteBuffer.wrap(data)));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The buffer is emptied after delivery, even when no callback is set, so the next frame starts
     * from nothing.
     */
    private void sendLog(SmrLog smrLog){
        if(callback != null) {
            callback.onSuccess(smrLog);
        }
        data = new byte[]{};
        currentPackageIndex = -1;
    }

    /**
     * Reads the fourth character of the SOF header, e.g. "SOF3" gives 3; a non-digit there gives
     * -1.
     */
    private int subPackageIndex(String string){
        if(string.length() >= 4){
            String subStr = string.substring(3, 4);
            try{
                return Integer.parseInt(subStr);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return -1;
    }

    private byte[] concat(byte[] a, byte[] b){
        ByteBuffer byteBuffer = ByteBuffer.allocate(a.length + b.length);
        byteBuffer.put(a).put(b);
        return byteBuffer.array();
    }

    private byte[] getSubdata(byte[] data, int start, int length) throws Exception {
        if(data.length < 4){
            throw new Exception("The length data didn't match the case");
        }
        else{
            return Arrays.copyOfRange(data, start, start+length);
        }
    }
}
