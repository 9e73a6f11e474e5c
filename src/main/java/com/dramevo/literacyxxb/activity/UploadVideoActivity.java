/*
 * Lets the user pick a video and uploads it in steps. The picked Uri is turned into a file path
 * and a duration. A Qiniu upload token is fetched from the server, and the file is put to Qiniu
 * with its progress shown in the bar. The key Qiniu returns is registered through userVideo with
 * the duration and the read data type and id saved in preferences. Each server reply is handled on
 * the main thread, and failures end in a "上传失败" toast or status text.
 */
package com.dramevo.literacyxxb.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.app.App;
import com.dramevo.literacyxxb.http.RemoApi;
import com.dramevo.literacyxxb.until.GetPathFromUri4kitkat;
import com.galnovel.mylibrary.base.BaseActivity;
import com.galnovel.mylibrary.base.BaseSubscriber;
import com.galnovel.mylibrary.http.HttpHelp;
import com.galnovel.mylibrary.util.ToastUtil;
import com.galnovel.mylibrary.widget.LoadingLayout;
import com.google.gson.Gson;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import okhttp3.ResponseBody;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 上传视频：选视频，取七牛 token，上传，再把 key 登记到 user/video，
 * 与 ReadMessageActivity 的上传视频流程相同。
 */
public class UploadVideoActivity extends BaseActivity {

    /**
     * Driven by the Qiniu progress callback as a whole percent.
     */
    private ProgressBar pbUpload;
    private TextView tvStatus;
    /**
     * Created in initView; userVideo reads the token and the read data type and id from it.
     */
    private PreferencesHelper helper;

    @Override
    public int getContentView() {
        return R.layout.activity_upload_video;
    }

    @Override
    public void initView() {
        loadingLayout.setStatus(LoadingLayout.SUCCESS);
        titleBar.setTitleText("上传视频");
        titleBar.setLeftImageClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        helper = new PreferencesHelper(context);
        pbUpload = (ProgressBar) findViewById(R.id.pb_upload);
        tvStatus = (TextView) findViewById(R.id.tv_status);
    }

    @Override
    public void setListener() {
        findViewById(R.id.rl_select_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 1 is the value onActivityResult checks to pick out this result.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    public void getData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick (resultCode not RESULT_OK) or an intent without a Uri is ignored, so no
        // token request is made.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // The duration is read from the same Uri before the upload starts; getVideoTime gives
            // 0 when it cannot be read, and that 0 is later sent as time.
            getQNToken(GetPathFromUri4kitkat.getPath(this, uri), getVideoTime(uri));
        }
    }

    private void getQNToken(final String videoPath, final int time) {
        // Runs on the io scheduler, and onNext comes back on the main thread, where the status
        // view and progress bar are updated.
        HttpHelp.getInstance().create(RemoApi.class).getQNToken("video")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(context, "上传失败");
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            // A reply without data or token throws JSONException, which is caught
                            // below and only printed, so neither the status text nor a toast
                            // changes.
                            String token = new JSONObject(responseBody.string()).getJSONObject("data").getString("token");
                            tvStatus.setText("上传中…");
                            // Only the progress handler is supplied; the other UploadOptions
                            // arguments are left null or false.
                            UploadOptions options = new UploadOptions(null, null, false, new UpProgressHandler() {
                                @Override
                                public void progress(String key, double percent) {
                                    // percent runs from 0 to 1; for example 0.456 times 100 is
                                    // 45.6, which the int cast truncates to 45.
                                    pbUpload.setProgress((int) (percent * 100));
                                }
                            }, null);
                            // A null key is passed, so the code takes the final key from the
                            // response JSON instead of choosing one.
                            App.uploadManager.put(videoPath, null, token, new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    // Both a successful ResponseInfo and a non-null body are
                                    // needed, because the key is read from the body.
                                    if (info.isOK() && response != null) {
                                        userVideo(response.optString("key"), time);
                                    } else {
                                        tvStatus.setText("上传失败");
                                        ToastUtil.showToast(context, "上传失败");
                                    }
                                }
                            }, options);
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 视频上传接口
     */
    private void userVideo(String url, int time) {
        // Same header pair as the feedback request: Access-Ajax set to 1 and the saved token.
        HashMap<String, Object> headers = new HashMap<>();
        headers.put("Access-Ajax", 1);
        headers.put("Access-Token", helper.getToken());
        // Object values let time stay a JSON number while the other entries are strings.
        HashMap<String, Object> video = new HashMap<>();
        video.put("dataType", "STORY");
        video.put("url", url);
        video.put("time", time);
        video.put("readDataType", helper.getDatatype());
        video.put("readDataId", helper.getDataId());
        HashMap<String, String> fields = new HashMap<>();
        try {
            // The map is JSON-encoded and then URL-encoded as UTF-8 into the single data field.
            fields.put("data", URLEncoder.encode(new Gson().toJson(video), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpHelp.getInstance().create(RemoApi.class).userVideo(headers, fields)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(context, "上传失败");
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            JSONObject meta = new JSONObject(responseBody.string()).getJSONObject("meta");
                            // On success both the status view and a toast report it; otherwise
                            // only the status view shows meta.message, with no toast.
                            if (meta.getBoolean("success")) {
                                tvStatus.setText("上传成功");
                                ToastUtil.showToast(context, "上传成功");
                            } else {
                                tvStatus.setText(meta.getString("message"));
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Returns the duration in milliseconds as MediaPlayer reports it, or 0 when the source cannot
     * be opened or prepared.
     */
    private int getVideoTime(Uri uri) {
        int duration = 0;
        try {
            MediaPlayer mp = new MediaPlayer();
            mp.setDataSource(this, uri);
            // prepare is synchronous, so the duration is available as soon as it returns.
            mp.prepare();
            duration = mp.getDuration();
            mp.release();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        return duration;
    }
}
