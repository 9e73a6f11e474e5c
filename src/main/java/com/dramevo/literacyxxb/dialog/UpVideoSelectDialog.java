/*
 * Records a voice clip of up to ten minutes as a WAV file, then lets the user replay it, record
 * again, or submit its path and length in seconds through OnListener. One button steps through the
 * videoStatus states: idle starts the recorder, recording stops it, and a finished clip is played
 * or stopped. The recorder's state callbacks start and stop the Chronometer, whose ticks count
 * seconds in tempMiss. That count decides whether the clip may be submitted, where the replay
 * display stops and what length is reported. Dismissing or cancelling stops the recorder and the
 * player and returns everything to idle.
 */
package com.dramevo.literacyxxb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioFormat;
import android.media.MediaPlayer;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovel.mylibrary.util.ScreenUtil;
import com.galnovel.mylibrary.util.ToastUtil;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.app.App;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import java.io.File;

public class UpVideoSelectDialog extends Dialog {

    private Context mContext;
    private OnListener listener;

    private ImageView  iv_close, iv_audio;
    private LinearLayout ll_close;
    private RelativeLayout rl_chonglu, rl_commit, rl_audio_bt;
    private Chronometer tv_time;
    private TextView tv_des;
    /**
     * Created lazily by initRecord on the first recording and configured only that once for this
     * dialog.
     */
    private RecordManager recordManager;
    /**
     * Created on the first replay and reused afterwards; it is reset before each new playback.
     */
    private MediaPlayer mediaPlayer;

    private int constLcDuration = 600; //音频录制最长10分钟
    private int tempMiss = 0; //录制时长
    private int videoStatus = 0; //0 未录制 1 录制中 2 待提交录制
    /**
     * audioPath is the name handed to the recorder. abAudioPath is the absolute path of the
     * finished file, set by the recorder's result callback and cleared on each reset, so replay
     * and submit work only after a recording has been delivered.
     */
    private String audioPath, abAudioPath = null;

    public interface OnListener {
        /**
         * From this dialog vagentarId is always 1, audioPath is the recorded file's path and
         * length is the duration in whole seconds.
         */
        void onClick(Dialog dialog, int vagentarId,String audioPath,int length);
    }

    public void setCusOnClickListener(OnListener listener) {
        this.listener = listener;
    }

    public UpVideoSelectDialog(Context context) {
        super(context, R.style.DialogThemec);
        setContentView(R.layout.dialog_video_up1);
        mContext = context;
        initView();
    }

    private void initView() {
        tv_time = (Chronometer) this.findViewById(R.id.tv_time);
        tv_des = (TextView) this.findViewById(R.id.tv_des);
        iv_close = (ImageView) this.findViewById(R.id.iv_close);
        rl_chonglu = (RelativeLayout) this.findViewById(R.id.rl_chonglu);
        rl_commit = (RelativeLayout) this.findViewById(R.id.rl_commit);
        rl_audio_bt = (RelativeLayout) this.findViewById(R.id.rl_audio_bt);
        iv_audio = (ImageView) this.findViewById(R.id.iv_audio);
        ll_close = (LinearLayout) this.findViewById(R.id.ll_close);
        ll_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rl_chonglu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                // Playback is stopped here because reViewRecord clears state and the timer but
                // never touches the player.
                reViewRecord();
            }
        });
        rl_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                // commitAudio resets the dialog after submitting, so the player is stopped first
                // rather than left playing a recording that has been cleared.
                commitAudio();
            }
        });
        rl_audio_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches on videoStatus: 0 starts recording, 1 stops it, and 2 toggles
                // playback of the finished clip.
                if(videoStatus==0){
                    startRecord();
                }else  if(videoStatus==1){
                    stopRecord();
                }else  if(videoStatus==2){
                    listenRecord();
                }
            }
        });
        // Only the close row ends the dialog: outside touches don't cancel it, and the key
        // listener below consumes every key.
        setCanceledOnTouchOutside(false);
        Window win = getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setBackgroundDrawableResource(android.R.color.transparent);
        win.setBackgroundDrawable(new BitmapDrawable());
        win.setWindowAnimations(R.style.dialoganim2);
        int height = ScreenUtil.getScreenHeight(mContext);
        int width = ScreenUtil.getScreenWidth(mContext);
        // Full screen width, with the height fitted to the content and the window anchored to the
        // bottom.
        win.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Cancel and dismiss both stop a recording and reset the state, so the dialog and the
        // recorder are idle when shown again.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onReViewStatus();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onReViewStatus();
            }
        });
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Both branches return true, so every key event, back included, is consumed and
                // never closes the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK){
                    return true;
                }
                return true;
            }
        });
    }

    /**
     * 初始化录音
     */
    private void initRecord() {
        // The recorder is configured once; later recordings reuse the same format, directory and
        // listeners.
        if (recordManager == null) {
            recordManager = RecordManager.getInstance();
            recordManager.init(App.getInstance(), false);
            recordManager.changeFormat(RecordConfig.RecordFormat.WAV);
            File file = new File(FILE_PATH_REDS);
            if (!file.exists()) {
                // mkdir creates only the last directory level, so the storage root above it must
                // already exist.
                file.mkdir();
            }
            String recordDir = file.getAbsolutePath() + "/";
            recordManager.changeRecordDir(recordDir);
            recordManager.changeFormat(RecordConfig.RecordFormat.WAV);
            // Together with the WAV format, the output is 16 kHz, 16-bit PCM.
            recordManager.changeRecordConfig(recordManager.getRecordConfig().setSampleRate(16000));
            recordManager.changeRecordConfig(recordManager.getRecordConfig().setEncodingConfig(AudioFormat.ENCODING_PCM_16BIT));
            recordManager.setRecordStateListener(new RecordStateListener() {
                @Override
                public void onStateChange(RecordHelper.RecordState state) {
                    // The timer follows the recorder's real state, so counting starts only once
                    // recording is under way and ends when it stops or finishes.
                    if (state == RecordHelper.RecordState.RECORDING) {
                        startRecordTimeForProgress();
                    } else if (state == RecordHelper.RecordState.STOP || state == RecordHelper.RecordState.FINISH) {
                        stopRecordTimeForProgress();
                    }
                }

                @Override
                public void onError(String error) {
                    // Any recorder error shows a toast, stops recording and resets to idle, which
                    // discards the partial clip.
                    recordErrorUI(-1);
                }
            });
            recordManager.setRecordResultListener(new RecordResultListener() {
                @Override
                public void onResult(File result) {
                    // Delivered once the recorder has finished writing the file; listenRecord and
                    // commitAudio read this path.
                    abAudioPath = result.getAbsolutePath();
                }
            });
        }
    }
    /**
     * 开始录音
     */
    private void startRecord() {
        // The button calls this only in state 0; this check keeps a second start from reaching the
        // recorder.
        if (videoStatus == 1) {
            ToastUtil.showToast(mContext, "正在录制中...");
            return;
        }
        videoStatus=1;
        initRecord();
        // The timestamp keeps each recording's name distinct inside the record directory.
        audioPath = "nocheck_u" + System.currentTimeMillis();
        recordManager.start(audioPath);
        iv_audio.setImageResource(R.mipmap.iv_pause);
        rl_chonglu.setVisibility(View.INVISIBLE);
        rl_commit.setVisibility(View.INVISIBLE);
        tv_des.setText("音频录制中...");
    }

    /**
     * 停止 停止录音
     */
    private void stopRecord() {
        // There is nothing to stop when idle, which also makes the call from onReViewStatus
        // harmless for an idle dialog.
        if(videoStatus==0){
            return;
        }
        videoStatus = 2;
        if (recordManager != null) {
            recordManager.stop();
        }
        // A recording stopped before the first timer tick counts as empty, so the dialog drops
        // back to idle instead of offering replay and submit.
        if(tempMiss>0) {
            iv_audio.setImageResource(R.mipmap.iv_start);
            rl_chonglu.setVisibility(View.VISIBLE);
            rl_commit.setVisibility(View.VISIBLE);
            tv_des.setText("共计时长" + FormatMiss( tempMiss) + "点击开始播放");
        }else{
            videoStatus = 0;
            iv_audio.setImageResource(R.mipmap.iv_start);
            rl_chonglu.setVisibility(View.INVISIBLE);
            rl_commit.setVisibility(View.INVISIBLE);
            tv_des.setText("点击开始录制");
        }
        // Stops the timer and freezes the display at the final count; for example, 75 seconds
        // shows "01:15".
        stopRecordTimeForProgress();
    }

    private void startRecordTimeForProgress() {
        tv_time.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // The Chronometer ticks about once a second, so tempMiss counts elapsed seconds.
                // At 600 (ten minutes) the recording stops itself.
                tempMiss++;
                chronometer.setText(FormatMiss(tempMiss));
                if(tempMiss>=constLcDuration){
                    stopRecord();
                }
            }
        });
        tv_time.start();
    }

    private void stopRecordTimeForProgress() {
        // The text is rewritten from tempMiss because the tick listeners replace the Chronometer's
        // own display.
        tv_time.setText(FormatMiss( tempMiss));
        tv_time.stop();
    }

    /**
     * Formats seconds as zero-padded mm:ss, with minutes taken within the hour: 605 gives "10:05"
     * and 3665 gives "01:05".
     */
    public String FormatMiss(int miss) {
        String hh = miss / 3600 > 9 ? miss / 3600 + "" : "0" + miss / 3600;
        String mm = (miss % 3600) / 60 > 9 ? (miss % 3600) / 60 + "" : "0" + (miss % 3600) / 60;
        String ss = (miss % 3600) % 60 > 9 ? (miss % 3600) % 60 + "" : "0" + (miss % 3600) % 60;
        return mm + ":" + ss;
    }

    private void recordErrorUI(int id) {
        ToastUtil.showToast(mContext, "录音失败,请重新录");
        // stopRecord runs first so the recorder is halted; reViewRecord then clears the stopped
        // state it leaves behind.
        stopRecord();
        reViewRecord();
    }

    /**
     * 重新录制
     */
    private void reViewRecord() {
        // Returns to idle and clears the finished path, so replay and submit need a new recording.
        // tempMiss is zeroed before stopRecordTimeForProgress so that the display reads 00:00.
        videoStatus = 0;
        tempMiss = 0;
        abAudioPath = null;
        iv_audio.setImageResource(R.mipmap.iv_start);
        rl_chonglu.setVisibility(View.INVISIBLE);
        rl_commit.setVisibility(View.INVISIBLE);
        tv_des.setText("点击开始录制");
        stopRecordTimeForProgress();
    }


    /**
     * 试听录制的音频
     */
    private void listenRecord() {
        // Without a delivered file there is nothing to play.
        if(TextUtils.isEmpty(abAudioPath)){
            ToastUtil.showToast(mContext, "播放失败，请重新录制");
            return;
        }
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            // The same button toggles: a playing clip is stopped, otherwise playback restarts from
            // the beginning.
            if (mediaPlayer.isPlaying()) {
                //停止
                mediaPlayer.stop();
                iv_audio.setImageResource(R.mipmap.iv_start);
            } else {
                // reset returns a stopped or completed player to the idle state that setDataSource
                // needs.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(abAudioPath);
                // prepare is synchronous and loads the local WAV before start is called.
                mediaPlayer.prepare();
                tv_time.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                    @Override
                    public void onChronometerTick(Chronometer chronometer) {
                        // Shows the playback position in seconds and stops the timer once the
                        // position reaches the recorded length; for example, tempMiss 12 stops it
                        // at 12000 ms.
                        chronometer.setText(FormatMiss(mediaPlayer.getCurrentPosition()/1000));
                        if(mediaPlayer.getCurrentPosition()>=tempMiss*1000){
                            stopRecordTimeForProgress();
                        }
                    }
                });
                tv_time.start();
                mediaPlayer.start();
                iv_audio.setImageResource(R.mipmap.iv_pause);
            }
            // Registered on every call. When a clip ends on its own, the icon and the timer return
            // to the stopped look.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    iv_audio.setImageResource(R.mipmap.iv_start);
                    stopRecordTimeForProgress();
                }
            });
        } catch (Exception e) {
            // Any failure while setting up playback discards the recording and resets to idle.
            ToastUtil.showToast(mContext, "播放失败，请重新录制");
            reViewRecord();
        }
    }

    /**
     * Runs on every cancel and dismiss. It stops the player and the recorder and clears all
     * recording state.
     */
    public void onReViewStatus() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        stopRecord();
        reViewRecord();
    }

    /**
     * 提交录音
     */
    private void commitAudio() {
        // At least five seconds are required: tempMiss 4 gives 4000 < 5000 and only a toast is
        // shown, while 5 or more is submitted.
        if(tempMiss*1000<5000){
            ToastUtil.showToast(mContext, "您录制的时间过短,请重新录入！");
        }else {
            if (listener != null) {
                listener.onClick(this, 1, abAudioPath,tempMiss);
            }
        }
        // Runs in both branches, so after a submit or a rejected short clip the dialog is idle
        // again but stays open.
        reViewRecord();
    }

    /**
     * Directory on external storage where initRecord places the recordings.
     */
    private static final String FILE_PATH_REDS = Environment.getExternalStorageDirectory() + "/MfAutoRes";
}
