// Stand-in for the Chivox media SDK (com.chivox.media), which is not served: plays a recording
// through android.media.MediaPlayer and reports to a Listener. The app only declares Listener
// fields; play and stop are the player's own small surface.
package com.chivox.media;

import android.media.MediaPlayer;

import java.io.IOException;

public class AudioPlayer {

    public interface Listener {
        void onStarted(AudioPlayer player);

        void onStopped(AudioPlayer player);

        void onError(AudioPlayer player, String error);
    }

    private MediaPlayer mediaPlayer;
    private Listener listener;

    /** Plays the file or URL at path; a playback already running is stopped first. */
    public void play(String path, Listener listener) {
        stop();
        this.listener = listener;
        final MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                finish(p, null);
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                finish(p, "playback error " + what + "/" + extra);
                return true;
            }
        });
        try {
            mp.setDataSource(path);
            mp.prepare();
            mp.start();
        } catch (IOException | RuntimeException e) {
            finish(mp, "cannot play " + path + ": " + e.getMessage());
            return;
        }
        if (listener != null) {
            listener.onStarted(this);
        }
    }

    /** Stops the running playback, if any, and reports onStopped. */
    public void stop() {
        MediaPlayer mp = mediaPlayer;
        if (mp != null) {
            try {
                mp.stop();
            } catch (IllegalStateException ignored) {
                // not started
            }
            finish(mp, null);
        }
    }

    private void finish(MediaPlayer mp, String error) {
        if (mp != mediaPlayer) {
            return;
        }
        mediaPlayer = null;
        mp.release();
        Listener l = listener;
        listener = null;
        if (l != null) {
            if (error == null) {
                l.onStopped(this);
            } else {
                l.onError(this, error);
            }
        }
    }
}
