// Stand-in for the cloud speech service behind tts/open/baidu (text to speech), which cannot be had
// here, and no served package speaks Chinese. A plain stand-in: it answers a WAV of one short tone
// per character of the text, so the audio's length follows the text's length. It is run by the
// README's start and by the tests.
package server;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 课文没有音频时，阅读页请求 tts/open/baidu?per=…&time=…&text=… 播放合成的朗读。
 */
final class Tts {

    static final int RATE = 16000;
    /** Each character: a 440 Hz tone, then a short pause. */
    static final int TONE_MILLIS = 200;
    static final int PAUSE_MILLIS = 50;

    private Tts() {
    }

    /** 16 kHz mono 16-bit PCM in a WAV file, (TONE_MILLIS + PAUSE_MILLIS) for each character. */
    static byte[] wav(String text) throws IOException {
        int chars = text.codePointCount(0, text.length());
        int tone = RATE * TONE_MILLIS / 1000;
        int each = tone + RATE * PAUSE_MILLIS / 1000;
        byte[] pcm = new byte[2 * chars * each];
        for (int c = 0; c < chars; c++) {
            for (int i = 0; i < tone; i++) {
                short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / RATE));
                int at = 2 * (c * each + i);
                pcm[at] = (byte) s;
                pcm[at + 1] = (byte) (s >> 8);
            }
        }
        AudioFormat format = new AudioFormat(RATE, 16, 1, true, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, (long) chars * each),
                AudioFileFormat.Type.WAVE, out);
        return out.toByteArray();
    }
}
