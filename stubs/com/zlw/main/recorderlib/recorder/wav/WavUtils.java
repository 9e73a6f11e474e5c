// Stand-in for ZlwAudioRecorder (com.zlw.main.recorderlib), which is not served; the app used its
// own changed copy. Writes and reads the RIFF/WAVE header of PCM files.
package com.zlw.main.recorderlib.recorder.wav;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class WavUtils {

    private WavUtils() {
    }

    /** The 44-byte header of a PCM WAV file holding pcmLen bytes of samples. */
    public static byte[] generateWavFileHeader(long pcmLen, int sampleRate, int channels, int bitsPerSample) {
        int blockAlign = channels * bitsPerSample / 8;
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) (36 + pcmLen));
        b.put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16);
        b.putShort((short) 1).putShort((short) channels);
        b.putInt(sampleRate).putInt(sampleRate * blockAlign);
        b.putShort((short) blockAlign).putShort((short) bitsPerSample);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) pcmLen);
        return b.array();
    }

    /**
     * The length of the WAV file at path in ms, from its fmt byte rate and data size, or -1 when
     * the file is missing or not a PCM WAV file. A data size left unset is taken from the file.
     */
    public static long getWavDuration(String path) {
        if (path == null || !new File(path).isFile()) {
            return -1;
        }
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            byte[] id = new byte[4];
            f.readFully(id);
            if (!"RIFF".equals(new String(id, StandardCharsets.US_ASCII))) {
                return -1;
            }
            f.skipBytes(4);
            f.readFully(id);
            if (!"WAVE".equals(new String(id, StandardCharsets.US_ASCII))) {
                return -1;
            }
            long byteRate = -1;
            while (f.getFilePointer() + 8 <= f.length()) {
                f.readFully(id);
                String chunk = new String(id, StandardCharsets.US_ASCII);
                long size = Integer.reverseBytes(f.readInt()) & 0xffffffffL;
                long body = f.getFilePointer();
                if ("fmt ".equals(chunk)) {
                    f.skipBytes(8);                     // format, channels, sample rate
                    byteRate = Integer.reverseBytes(f.readInt()) & 0xffffffffL;
                } else if ("data".equals(chunk)) {
                    long available = f.length() - body;
                    if (size == 0 || size > available) {
                        size = available;
                    }
                    return byteRate > 0 ? size * 1000 / byteRate : -1;
                }
                f.seek(body + size + (size & 1));
            }
            return -1;
        } catch (IOException e) {
            return -1;
        }
    }
}
