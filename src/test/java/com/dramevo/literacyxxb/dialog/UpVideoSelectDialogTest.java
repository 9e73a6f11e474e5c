/*
 * Drives UpVideoSelectDialog through a recording, a re-record, a take capped at ten minutes,
 * playback and commit, using a fake microphone and media player. setUp grants RECORD_AUDIO, feeds
 * a steady sine wave to every AudioRecord and gives every media source a length of 600000 ms.
 * players collects each created player's shadow so the test can inspect the last one.
 * recorderFinished waits for the recorder thread to exit between taps, and loudest reads the WAV
 * back to prove the samples reached the file.
 */
package com.dramevo.literacyxxb.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dramevo.literacyxxb.Host;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.activity.UploadVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// 真实绘制的窗口才算可见，Chronometer 才走表
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class UpVideoSelectDialogTest {

    /**
     * Player shadows in creation order; the last is the one used for the latest playback.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // 麦克风：一直在说话（440 Hz 的响亮正弦波）
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            // Sample counter kept across reads so the wave stays continuous between buffers.
            private long n;

            @Override
            public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, n++) {
                    // Peak amplitude 12000 at 16000 samples per second; loudest later expects more
                    // than 10000, which only recorded samples can reach.
                    buf[offset + i] = (short) (12000 * Math.sin(2 * Math.PI * 440 * n / 16000));
                }
                // Every requested sample is reported as read, so the recorder never sees a short
                // read.
                return size;
            }
        });
        // 播放器：录好的文件都能播，十分钟长
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        // EMULATE makes a call in the wrong player state behave as it would on a device.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(shadow);
        });
    }

    @Test
    public void recordsUpToTenMinutesListensReRecordsAndCommits() throws Exception {
        Activity host = Host.launch(new Intent(RuntimeEnvironment.getApplication(), UploadVideoActivity.class));
        UpVideoSelectDialog dialog = new UpVideoSelectDialog(host);
        List<String> committed = new ArrayList<>();
        // Each commit is joined into id, path and length with spaces and split apart again below.
        dialog.setCusOnClickListener((d, id, path, length) -> committed.add(id + " " + path + " " + length));
        dialog.show();
        View button = dialog.findViewById(R.id.rl_audio_bt);
        TextView des = (TextView) dialog.findViewById(R.id.tv_des);
        View reRecord = dialog.findViewById(R.id.rl_chonglu);
        View commit = dialog.findViewById(R.id.rl_commit);

        // 录 3 秒，重录
        button.performClick();
        // Three seconds of looper time let the timer run; the pattern accepts 01 to 09 seconds
        // because timing is not exact.
        Host.settle(Duration.ofSeconds(3));
        button.performClick();
        assertTrue(des.getText().toString(), des.getText().toString().matches("共计时长00:0[1-9]点击开始播放"));
        assertEquals(View.VISIBLE, reRecord.getVisibility());
        // Re-record is tapped only after the recorder thread has finished writing.
        recorderFinished();
        reRecord.performClick();
        assertEquals("点击开始录制", des.getText().toString());
        // After re-record the commit button is hidden again.
        assertEquals(View.INVISIBLE, commit.getVisibility());

        // 录到 10 分钟自动停止，多等的一分钟不再计时
        button.performClick();
        Host.settle(Duration.ofSeconds(1));
        // Idling eleven minutes passes the ten-minute cap; the text stays at 10:00, showing the
        // timer stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertEquals("共计时长10:00点击开始播放", des.getText().toString());
        assertEquals("10:00", ((TextView) dialog.findViewById(R.id.tv_time)).getText().toString());
        recorderFinished();

        // 试听，再提交
        button.performClick();
        ShadowMediaPlayer player = players.get(players.size() - 1);
        // Playback starts asynchronously, so poll until the shadow reports it is playing.
        Host.waitUntil("playback", player::isReallyPlaying);
        commit.performClick();
        // Committing must stop playback.
        assertFalse(player.isReallyPlaying());
        assertEquals(1, committed.size());
        String[] result = committed.get(0).split(" ");
        // Fields are id, path and length; 600 matches the ten-minute take, since 10:00 is 600
        // seconds.
        assertEquals("1 600", result[0] + " " + result[2]);
        assertTrue(result[1].endsWith(".wav"));
        // The committed file is the same one that was played.
        assertEquals(DataSource.toDataSource(result[1]), player.getDataSource());
        assertTrue("the WAV holds the voice", loudest(new File(result[1])) > 10000);
        assertEquals("点击开始录制", des.getText().toString());

        // 录音中关掉对话框，麦克风也停下
        button.performClick();
        Host.settle(Duration.ofSeconds(1));
        // Closing while recording must also stop the recorder, which recorderFinished waits for.
        dialog.findViewById(R.id.ll_close).performClick();
        recorderFinished();
    }

    /** Like a person, waits until the take is written before the next tap. */
    private static void recorderFinished() {
        // The recorder writes on a thread named recorderlib-record, so once it is gone the take is
        // fully written.
        Host.waitUntil("the recorder to finish", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("recorderlib-record")));
        // Then the main looper runs whatever that thread posted back.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int loudest(File wav) throws Exception {
        ByteBuffer data = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // A WAV file starts with the ASCII tag RIFF.
        assertEquals("RIFF", new String(data.array(), 0, 4, "US-ASCII"));
        int max = 0;
        // Starts at byte 44, past the standard WAV header, and reads 16-bit little-endian samples;
        // i + 1 < limit skips a trailing odd byte.
        for (int i = 44; i + 1 < data.limit(); i += 2) {
            max = Math.max(max, Math.abs(data.getShort(i)));
        }
        return max;
    }
}
