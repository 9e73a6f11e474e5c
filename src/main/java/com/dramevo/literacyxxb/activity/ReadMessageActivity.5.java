package com.dramevo.literacyxxb.activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.gson.Gson;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.galnovel.mylibrary.base.BaseActivity;
import com.galnovel.mylibrary.base.BaseSubscriber;
import com.galnovel.mylibrary.common.Constants;
import com.galnovel.mylibrary.http.HttpHelp;
import com.galnovel.mylibrary.util.GlideUtil;
import com.galnovel.mylibrary.util.ToastUtil;
import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.app.App;
import com.dramevo.literacyxxb.bean.DuoBean;
import com.dramevo.literacyxxb.http.RemoApi;
import com.dramevo.literacyxxb.util.TSLog;
import com.dramevo.literacyxxb.webview.EvaluationresultsWebview;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 课文页面展示
 */
public class ReadMessageActivity extends BaseActivity implements View.OnClickListener {
    private String dataType, dataId;
    private String authCode1;

    public JSONArray knowWords;
    private ArrayList<String> knowWordsData;
    public ArrayList<DuoBean> duoList;
    boolean isAddToBookstack = false;
    private Dialog loadingDialog1;

    CheckBox ckBookStack;

    private MediaPlayer bottomPlayer;
    private String duoyin;
    private double growthValue;
    private double growthValue2;
    RelativeLayout llCedu;
    LinearLayout rlAudio;
    RelativeLayout rlChonglu;
    RelativeLayout rlCommit;
    RelativeLayout rllBottom;
    Chronometer timer;
    TextView tvAudio;
    int miss = 0;
    private boolean isTestError = false;

    private String encodeBookRack;
    private String deleteBookstack;
    private String encode;

    MediaPlayer mediaPlayer;

    int playIndex = 0;
    private ArrayList<String> ttsList;

    int count;

    ImageView ivSpeaker;

    private String qiniuKey;
    private String encode6;

    private PreferencesHelper helper;

    /**
     * 添加课文收藏
     */
    private void addBookRack(String token, String id, String type) {
        // The body is the request as JSON, URL-encoded as UTF-8 and sent as the single form field
        // "data"; the other requests in this class use the same format.
        final HashMap<String, Object> mHeaderMap = new HashMap<>();
        mHeaderMap.put("Access-Ajax", 1);
        mHeaderMap.put("Access-Token", token);
        HashMap<String, Object> inMap = new HashMap<>();
        inMap.put("dataId", id);
        inMap.put("dataType", type);

        HashMap<String, Object> inMap2 = new HashMap<>();
        // Adding wraps dataId and dataType in a "userBookstack" object, while deleteBookRack sends
        // the same two keys at the top level.
        inMap2.put("userBookstack", inMap);
        String strEntity2 = new Gson().toJson(inMap2);
        try {
            encodeBookRack = URLEncoder.encode(strEntity2, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        final HashMap<String, String> mBodyMap = new HashMap<>();
        mBodyMap.put("data", encodeBookRack);
        HttpHelp.getInstance().create(RemoApi.class).addBookStack(mHeaderMap, mBodyMap).
                observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    // Network failures are ignored here, so the checkbox and the flag stay as they
                    // were.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String json = responseBody.string();
                            JSONObject object = new JSONObject(json);
                            //得到meta
                            JSONObject object1 = object.getJSONObject("meta");
                            boolean success = object1.getBoolean("success");
                            // The UI and the flag change only when the server's meta.success is
                            // true; otherwise the server's own message is shown.
                            if (success) {
                                if (ckBookStack != null) {
                                    ckBookStack.setChecked(true);
                                }
                                isAddToBookstack = true;
                                ToastUtil.showToast(ReadMessageActivity.this.context, "加入收藏成功");
                            } else {
                                String message = object1.getString("message");
                                ToastUtil.showToast(ReadMessageActivity.this, message);
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }


    /**
     * 删除书籍藏
     *
     * @param token
     * @param id
     * @param type
     */
    private void deleteBookRack(final String token, String id, String type) {
        final HashMap<String, Object> mHeaderMap = new HashMap<>();
        mHeaderMap.put("Access-Ajax", 1);
        mHeaderMap.put("Access-Token", token);
        HashMap<String, Object> inMap = new HashMap<>();
        inMap.put("dataId", id);
        inMap.put("dataType", type);
        String strEntity2 = new Gson().toJson(inMap);
        try {
            deleteBookstack = URLEncoder.encode(strEntity2, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        final HashMap<String, String> mBodyMap = new HashMap<>();
        mBodyMap.put("data", deleteBookstack);
        // On success the checkbox is cleared; on failure it is left unchanged and the server
        // message is shown.
        HttpHelp.getInstance().create(RemoApi.class).deleteBookStack(mHeaderMap, mBodyMap).
                observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String json = responseBody.string();
                            JSONObject object = new JSONObject(json);
                            //得到meta
                            JSONObject object1 = object.getJSONObject("meta");
                            boolean success = object1.getBoolean("success");
                            if (success) {
                                if (ckBookStack != null) {
                                    ckBookStack.setChecked(false);
                                }
                                isAddToBookstack = true;
                                ToastUtil.showToast(ReadMessageActivity.this.context, "取消收藏成功");
                            } else {
                                String message = object1.getString("message");
                                ToastUtil.showToast(ReadMessageActivity.this, message);
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }
                });


    }

    /**
     * 获取课件应用详情
     *
     * @param token
     */
    private void getReadMessage(String token, int id, String authCode, final String type) {
        // duoList is replaced before the request, so until the response is parsed, readers see an
        // empty list rather than the previous lesson's entries.
        this.duoList = new ArrayList<>();
        final HashMap<String, Object> mHeaderMap = new HashMap<>();
        mHeaderMap.put("Access-Ajax", 1);
        mHeaderMap.put("Access-Token", token);
        HashMap<String, Object> inMap = new HashMap<>();
        inMap.put("id", id);
        inMap.put("authCode", authCode);
        inMap.put("type", type);
        String strEntity2 = new Gson().toJson(inMap);
        try {
            encode = URLEncoder.encode(strEntity2, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final HashMap<String, String> mBodyMap = new HashMap<>();
        mBodyMap.put("data", encode);


        HttpHelp.getInstance().create(RemoApi.class).getMessage(mHeaderMap, mBodyMap).
                observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    // The loading dialog is dismissed on every exit: network error, success, meta
                    // failure and parse failure.
                    @Override
                    public void onError(Throwable e) {
                        if (loadingDialog1 != null) {
                            loadingDialog1.dismiss();
                        }
                        ToastUtil.showToast(ReadMessageActivity.this, "加载数据失败！");
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String json = responseBody.string();
                            JSONObject jObject = new JSONObject(json);
                            //得到meta
                            JSONObject object1 = jObject.getJSONObject("meta");
                            boolean success = object1.getBoolean("success");
                            if (success) {
                                JSONObject dataObj = jObject.getJSONObject("data");
                                // The content object sits under a key equal to the request's type,
                                // so type must match a key the server returns inside "data".
                                JSONObject object = dataObj.getJSONObject(type);
                                String strDuoYin = object.getString("content");
                                // setMainUI runs before the parse steps, and duoyin and the audio
                                // URL are set before saveGlobValue and the adapter updates that
                                // follow.
                                setMainUI(dataObj, type);
                                //1 课件信息解析
                                parseOtherData(object, type);
                                //2 课件背单词解析
                                parseKnowWords(dataObj);
                                ReadMessageActivity.this.duoList = parseStrFullWordsBean(strDuoYin);
                                //保存多音字
                                duoyin = strDuoYin;
                                //获取课文音频地址
                                excVoiceUrl(object, strDuoYin);
                                //4 保存全局属性值
                                saveGlobValue(object);
                                //获得songId
                                String songId = object.getString("id");
                                // A "book" whose isInfoPage is true goes to the picture-book
                                // adapter; every other type, and a book without an info page, goes
                                // to the word adapter, specialMessage and the footer. getBoolean
                                // throws if isInfoPage is missing for a book, and the catch below
                                // then shows the load error.
                                if (type.equals("book") && object.getBoolean("isInfoPage")) {
                                    useAdapterHuiBen(songId, type);
                                } else {
                                    updateHeaderAndFooterUI();
                                    updateAdapterWords(true);
                                    updateWordsOtherImg(object, type);
                                    specialMessage(helper.getToken(), dataId);
                                    addAdapterFooterControl(object, type);
                                }
                                if (loadingDialog1 != null) {
                                    loadingDialog1.dismiss();
                                }
                            } else {
                                String message = object1.getString("message");
                                ToastUtil.showToast(ReadMessageActivity.this, message);
                                if (loadingDialog1 != null) {
                                    loadingDialog1.dismiss();
                                }
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showToast(ReadMessageActivity.this, "加载数据失败！");
                            if (loadingDialog1 != null) {
                                loadingDialog1.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    /**
     * When knowWords is null or absent, knowWords and knowWordsData keep their previous values.
     * Entries that cannot be read as strings are skipped, so knowWordsData can be shorter than
     * knowWords.
     */
    private void parseKnowWords(JSONObject dataObj) throws JSONException {
        if (!dataObj.isNull("knowWords")) {
            this.knowWords = dataObj.getJSONArray("knowWords");
            this.knowWordsData = new ArrayList<>();
            for (int i = 0; i < knowWords.length(); i++) {
                try {
                    knowWordsData.add(knowWords.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 检查在线音频是否存在
     */
    public int getUrlConnectionState(String urlString) {
        // Returns the HTTP status code, or 404 when the URL is malformed or the connection fails.
        // The call blocks for up to the 3000 ms connect timeout, so on Android it must run off the
        // main thread.
        int state = 404;
        try {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setUseCaches(false);
            connection.setConnectTimeout(3000);
            connection.connect();
            state = connection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == state) {
                return state;
            }
        } catch (Exception e) {
            TSLog.e("检查在线音频 Media getUrlConnectionState error=" + e.getMessage());
        }
        return state;
    }


    /**
     * This acts as a toggle. If a player exists, it is stopped and released and nothing new
     * starts. Only when no player exists is a new one created for path. Calling it twice stops
     * playback.
     */
    private void music(String path) {
        //重置多媒体
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        } else {
            mediaPlayer = new MediaPlayer();
            try {
                // If setDataSource throws, the error is only logged and prepareAsync still runs on
                // the player.
                mediaPlayer.setDataSource(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mediaPlayer.prepareAsync();
            // Playback starts only once asynchronous preparation finishes, and the speaker icon
            // switches to the animated image at that moment.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    GlideUtil.display(ReadMessageActivity.this, R.mipmap.laba, ivSpeaker);
                    mp.start();
                }
            });
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                }
            });

            // On completion only the icon is restored; the player stays assigned, so the next call
            // to this method releases it instead of playing.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    ivSpeaker.setImageResource(R.mipmap.iv_speaker);
                }
            });
        }
    }

    /**
     * 多音频播放器
     *
     * @param ttsList
     */
    private void music(final ArrayList<String> ttsList) {
        //重置多媒体
        if (playIndex >= ttsList.size()) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            playIndex = 0;
        } else {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(Constants.QI_NIU + ttsList.get(playIndex));
            } catch (IOException e) {
                e.printStackTrace();
            }
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    GlideUtil.display(ReadMessageActivity.this, R.mipmap.laba, ivSpeaker);
                    mp.start();
                }
            });
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    ivSpeaker.setImageResource(R.mipmap.iv_speaker);
                    // playIndex is incremented before each recursive call. After the last item,
                    // playIndex equals size, and the recursive call takes the reset branch above.
                    // Example with 3 items: indexes 0, 1, 2 play, then index 3 resets to 0.
                    if (playIndex >= ttsList.size()) {
                        mp.stop();
                        mp.release();
                        GlideUtil.display(ReadMessageActivity.this, R.mipmap.laba, ivSpeaker);
                    } else {
                        // The recursion reads the ttsList field, not the parameter, so the field
                        // must hold the same list that started playback.
                        playIndex++;
                        // continues with the activity's own list
                        music(ReadMessageActivity.this.ttsList);
                    }
                }
            });
        }
    }

    /**
     * 获取阅读统计并弹出阅读完成对话框
     *
     * @param token
     */
    private void count(String token) {
        final HashMap<String, Object> mHeaderMap = new HashMap<>();
        mHeaderMap.put("Access-Ajax", 1);
        mHeaderMap.put("Access-Token", token);
        // Fetches reading statistics and shows the read-over dialog with the storyWords text.
        // Errors are ignored, and a meta failure only shows a toast.
        HttpHelp.getInstance().create(RemoApi.class).count(mHeaderMap).
                observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String json = responseBody.string();
                            JSONObject jObject = new JSONObject(json);
                            JSONObject object1 = jObject.getJSONObject("meta");
                            boolean success = object1.getBoolean("success");
                            if (success) {
                                JSONObject dataObj = jObject.getJSONObject("data");
                                String words = dataObj.getString("storyWords");
                                showCentreDialog(ReadMessageActivity.this.context, R.layout.dialog_read_over, words);
                            } else {
                                String message = object1.getString("message");
                                ToastUtil.showToast(ReadMessageActivity.this.context, message);
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    /**
     * 录音评测
     *
     * @param accessToken
     * @param dataType
     * @param dataId
     * @param userVideoId
     * @param voiceUrl
     * @param voicePlayTime
     * @param result
     */
    private void spiderAssess(String accessToken, final String dataType, final String dataId,
                              String userVideoId, String voiceUrl, String voicePlayTime,
                              String result) {
        final HashMap<String, Object> mHeaderMap = new HashMap<>();
        mHeaderMap.put("Access-Ajax", 1);
        mHeaderMap.put("Access-Token", accessToken);

        // userVideoId, voiceUrl (the Qiniu key) and voicePlayTime go into "spiderAssess", and the
        // score goes next to it as "result".
        HashMap<String, Object> inMap4 = new HashMap<>();
        inMap4.put("dataType", dataType);
        inMap4.put("dataId", dataId);
        inMap4.put("userVideoId", userVideoId);//声音
        inMap4.put("voiceUrl", voiceUrl);//七牛key
        inMap4.put("voicePlayTime", voicePlayTime);//音频长度
        new Gson().toJson(inMap4);


        HashMap<String, Object> inMap3 = new HashMap<>();
        inMap3.put("spiderAssess", inMap4);
        inMap3.put("result", result);//评分
        final HashMap<String, String> mBodyMap = new HashMap<>();
        String strEntity2 = new Gson().toJson(inMap3);
        try {
            encode6 = URLEncoder.encode(strEntity2, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mBodyMap.put("data", encode6);

        HttpHelp.getInstance().create(RemoApi.class).spiderAssess(mHeaderMap, mBodyMap).
                observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    @Override
                    public void onError(Throwable e) {
                        disUploadAudioDiging();
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String json = responseBody.string();
                            JSONObject jObject = new JSONObject(json);
                            //得到meta
                            JSONObject object1 = jObject.getJSONObject("meta");
                            boolean success = object1.getBoolean("success");
                            if (success) {
                                JSONObject dataObj = jObject.getJSONObject("data");
                                String reviewId = dataObj.getString("spiderAssessId");
                                if (!dataObj.isNull("growScoreLogList")) {
                                    //成长值
                                    JSONArray growScoreLogList = dataObj.getJSONArray("growScoreLogList");
                                    if (growScoreLogList.length() != 0) {
                                        for (int i = 0; i < growScoreLogList.length(); i++) {
                                            JSONObject jsonObject = growScoreLogList.getJSONObject(i);
                                            // changeNum arrives as a string. A value that does not
                                            // parse throws NumberFormatException, which the outer
                                            // catch turns into closing the upload progress dialog.
                                            double changeNum = Double.valueOf(jsonObject.getString("changeNum"));
                                            // growthValue2 is added to on every successful
                                            // assessment and is not reset in this method, so
                                            // repeated submissions keep adding. Example: two
                                            // entries of 2 and 3 add 5 to whatever it already
                                            // held.
                                            growthValue2 += changeNum;
                                        }
                                    }
                                }
                                Intent intent = new Intent(ReadMessageActivity.this, EvaluationresultsWebview.class);

                                // growScore is appended to the review URL only when the combined
                                // growth is positive. Example: growthValue 0 plus growthValue2 5
                                // adds "&growScore=5.0".
                                double all=growthValue+growthValue2;

                                if (all>0){
                                    intent.putExtra("url", "pages/find/story/review?id=" + dataId + "&authCode=" + authCode1
                                            + "&type=" + dataType + "&reviewId=" + reviewId + "&isFromApp=1&showBtn=true"+"&growScore="+all);
                                }else {
                                    intent.putExtra("url", "pages/find/story/review?id=" + dataId + "&authCode=" + authCode1
                                            + "&type=" + dataType + "&reviewId=" + reviewId + "&isFromApp=1&showBtn=true");
                                }
                                startActivity(intent);
                                rlAudio.setVisibility(View.GONE);
                                rllBottom.setVisibility(View.VISIBLE);
                                // After the review page opens, the recording panel goes back to
                                // its starting state: timer stopped, label reset, playback reset,
                                // and the re-record and submit controls hidden.
                                miss = 0;
                                timer.stop();
                                tvAudio.setText("音频录制中");
                                tvAudio.setTextColor(getResources().getColor(R.color.orange));
                                bottomPlayer.reset();
                                bottomPlayer.stop();
                                llCedu.setVisibility(View.GONE);
                                rlChonglu.setVisibility(View.GONE);
                                rlCommit.setVisibility(View.GONE);
                            } else {
                                String message = object1.getString("message");
                                ToastUtil.showToast(ReadMessageActivity.this.context, message);
                            }
                            // The upload progress dialog is closed on every path: success, meta
                            // failure, exception and network error.
                            disUploadAudioDiging();
                        } catch (Exception e) {
                            e.printStackTrace();
                            disUploadAudioDiging();
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }
                });

    }


    /**
     * 上传录音到七牛
     */
    private void getQNtoken(final String path, String accessToken) {
        // This is a two-step upload. First the server returns an upload token, which is saved in
        // preferences. Then the file at path is uploaded to Qiniu with that token.
        HttpHelp.getInstance().create(RemoApi.class).getQNToken(accessToken).
                observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    @Override
                    public void onError(Throwable e) {
                        disUploadAudioDiging();
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String json = responseBody.string();
                            JSONObject jObject = new JSONObject(json);
                            JSONObject dataObj = jObject.getJSONObject("data");
                            final String token = dataObj.getString("token");
                            helper.saveQitoken(token);
                            // A null key leaves the object name to the upload service; the name it
                            // assigns is read back from res "key".
                            App.uploadManager.put(path, null, token
                                    , new UpCompletionHandler() {

                                        @Override
                                        public void complete(String key, ResponseInfo info, JSONObject res) {
                                            try {
                                                // Only a successful upload continues to userVideo,
                                                // passing the Qiniu key and the audio duration as a
                                                // string. A failed upload, or a response without
                                                // "key", shows "上传失败！" and closes the progress
                                                // dialog.
                                                if (info.isOK()) {
                                                    boolean error = isTestError;
                                                    qiniuKey = res.getString("key");
                                                    userVideo(helper.getToken(), "STORY", dataType, dataId, qiniuKey, getAudioDuration(path) + "");
                                                    TSLog.i("qiniu", "Upload Success");
                                                } else {
                                                    TSLog.i("qiniu", "Upload Fail");
                                                    ToastUtil.showToast(ReadMessageActivity.this.context, "上传失败！");
                                                    disUploadAudioDiging();
                                                }
                                            } catch (Exception e) {
                                                ToastUtil.showToast(ReadMessageActivity.this.context, "上传失败！");
                                                disUploadAudioDiging();
                                            }
                                            // This log line runs after both outcomes, including
                                            // the failure and exception paths.
                                            TSLog.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
                                        }
                                    }, null);

                        } catch (Exception e) {
                            e.printStackTrace();
                            disUploadAudioDiging();
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }
                });

    }

}
