// Stand-in for the cloud speech service behind tts/open/baidu (text to speech), which cannot be had
// here. It hands the work on to Debian's espeak-ng, which speaks Mandarin: `espeak-ng -v cmn -w FILE
// TEXT` writes the spoken text as a WAV file (its --stdout leaves the WAV's size fields unset). It is
// run by the README's start and by the tests.
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.stream.Collectors;

/**
 * 课文没有音频时，阅读页请求 tts/open/baidu?per=…&time=…&text=… 播放合成的朗读。
 */
final class Tts {

    private Tts() {
    }

    /** The text spoken in Mandarin by espeak-ng, as a WAV file. */
    static byte[] wav(String text) throws IOException {
        File file = File.createTempFile("tts", ".wav");
        try {
            // Only the text is used; per, which picks Baidu's speaker, has no effect in this stub.
            Process espeak = new ProcessBuilder("espeak-ng", "-v", "cmn", "-w", file.getPath(), text)
                    .redirectErrorStream(true).start();
            String log;
            try (BufferedReader in = new BufferedReader(new InputStreamReader(espeak.getInputStream(), StandardCharsets.UTF_8))) {
                log = in.lines().collect(Collectors.joining("\n"));
            }
            if (espeak.waitFor() != 0) {
                throw new IOException("espeak-ng exited with " + espeak.exitValue() + ": " + log);
            }
            return Files.readAllBytes(file.toPath());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted", e);
        } finally {
            file.delete();
        }
    }
}
