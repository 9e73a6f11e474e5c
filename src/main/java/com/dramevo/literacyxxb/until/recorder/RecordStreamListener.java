/*
 * Callback that receives a byte array from a recording stream with begin and end positions.
 */
package com.dramevo.literacyxxb.until.recorder;

/**
 * 录音流的Listener
 */
public interface RecordStreamListener {
    void recordOfByte(byte[] data, int begin, int end);
}
