package com.dramevo.literacyxxb.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import com.google.gson.Gson;
import com.galnovel.mylibrary.base.BaseActivity;
import com.galnovel.mylibrary.base.BaseSubscriber;
import com.galnovel.mylibrary.http.HttpHelp;
import com.galnovel.mylibrary.util.APKVersionCodeUtils;
import com.galnovel.mylibrary.util.LogUtil;
import com.galnovel.mylibrary.util.ToastUtil;
import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.bean.Bean;
import com.dramevo.literacyxxb.bean.SearchBean;
import com.dramevo.literacyxxb.bean.TextBean;
import com.dramevo.literacyxxb.http.RemoApi;
import com.dramevo.literacyxxb.view.CircleProgressBar;
import com.dramevo.literacyxxb.webview.PublicWebview;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

// This file is an excerpt of the class ReadMessageActivity. It covers background setup by book type,
// listener wiring, and the network calls that fetch leaderboard and evaluation data and upload user audio.
// Members used here but declared in other parts:
//   private void spiderAssess(String s, String dataType, String dataId, String s3, String s4, String s5, String s6)
//   private void accessQueue(String s, String s1, String s2, String s3, String s4, String s5)
//   public static File getFilesDir(Context context)
//   private void disUploadAudioDiging()
//   private void updateToNormalUI(int i)
//   private boolean isVipAndHomeWork()
public class ReadMessageActivity extends BaseActivity implements View.OnClickListener{

    private String audioPath;
    private String encode;
    private JSONObject result;
    private String evaluationId;
    RelativeLayout rlReadOver;

    private String qiniuKey;
    private HashMap<Integer, ArrayList<Integer>> map1;
    private String encode3;
    private double growthValue = 0;
    private String encode7;
    private String dataType;
    private String dataId;
    private ArrayList<TextBean> list;
    RelativeLayout rlBgBookType, rllTixin;
    ImageView ivBgBottom;
    RatingBar lastRatingbar;
    private boolean isReadError = false;
    private PreferencesHelper helper;

    private String clockId;
    private String clockType;
    private String extend;

    RelativeLayout rlJiucuo;
    RelativeLayout rlStart;
    RelativeLayout rlStartRecite;
    RelativeLayout rlLeaderboard;
    RelativeLayout rlUpvideo;
    RelativeLayout rlAudiobt;
    RelativeLayout rlChonglu;
    RelativeLayout rlCommit;
    RelativeLayout llLastcedu;
    CircleProgressBar progressView;

    /**
     * Picks the top and bottom artwork for the book type. An empty type is only logged, and an
     * unknown type falls to default. In both cases the backgrounds and views keep whatever they
     * had before.
     */
    private void setMainBgByType(String bookType) {
        if (TextUtils.isEmpty(bookType)) {
            LogUtil.e("etMainBgByType(String type) == null");
        } else {
            switch (bookType) {
                case "story":
                    rlBgBookType.setBackground(getDrawable(R.mipmap.story_top));
                    ivBgBottom.setBackground(getDrawable(R.mipmap.story_bottom));
                    rllTixin.setVisibility(View.GONE);
                    break;
                case "poetry":
                    rlBgBookType.setBackground(getDrawable(R.mipmap.poetry_top));
                    ivBgBottom.setBackground(getDrawable(R.mipmap.poetry_bottom));
                    rllTixin.setVisibility(View.GONE);
                    break;
                case "modernPoetry":
                    rlBgBookType.setBackground(getDrawable(R.mipmap.modernpoetry_top));
                    ivBgBottom.setBackground(getDrawable(R.mipmap.modernpoetry_bottom));
                    rllTixin.setVisibility(View.GONE);
                    break;
                case "book":
                    rlBgBookType.setBackground(getDrawable(R.mipmap.book_top));
                    ivBgBottom.setBackground(getDrawable(R.mipmap.book_bottom));
                    // "book" is the only type that shows rllTixin. Every other listed type hides
                    // it.
                    rllTixin.setVisibility(View.VISIBLE);
                    break;
                case "folkRhymes":
                    rlBgBookType.setBackground(getResources().getDrawable(R.mipmap.folkrhymes_top));
                    ivBgBottom.setBackground(getDrawable(R.mipmap.folkrhymes_bottom));
                    rllTixin.setVisibility(View.GONE);
                    break;
                case "answer":
                    rlBgBookType.setBackground(getResources().getDrawable(R.mipmap.answer_top));
                    ivBgBottom.setBackground(getDrawable(R.mipmap.answer_bottom));
                    rllTixin.setVisibility(View.GONE);
                    break;
                case "idiomStory":
                    rlBgBookType.setBackground(getResources().getDrawable(R.mipmap.idiomstory_top));
                    ivBgBottom.setBackground(getDrawable(R.mipmap.idiomstory_bottom));
                    rllTixin.setVisibility(View.GONE);
                    break;
                case "textbook":
                    rlBgBookType.setBackground(getResources().getDrawable(R.mipmap.textbook_top));
                    ivBgBottom.setBackground(getDrawable(R.mipmap.textbook_bottom));
                    rllTixin.setVisibility(View.GONE);
                    break;
                case "sinology":
                    rlBgBookType.setBackground(getResources().getDrawable(R.mipmap.sinology_top));
                    ivBgBottom.setBackground(getDrawable(R.mipmap.sinology_bottom));
                    rllTixin.setVisibility(View.GONE);
                    break;
                case "fable":
                    rlBgBookType.setBackground(getResources().getDrawable(R.mipmap.fable_top));
                    ivBgBottom.setImageResource(R.mipmap.fable_bottom);
                    ivBgBottom.setBackground(getDrawable(R.mipmap.poetry_bottom));
                    rllTixin.setVisibility(View.GONE);
                    break;
                case "famousWorks":
                    rlBgBookType.setBackground(getResources().getDrawable(R.mipmap.famousworks_top));
                    ivBgBottom.setBackground(getDrawable(R.mipmap.famousworks_bottom));
                    rllTixin.setVisibility(View.GONE);
                    break;
                case "writing":
                    rlBgBookType.setBackground(getResources().getDrawable(R.mipmap.writing_top));
                    ivBgBottom.setBackground(getDrawable(R.mipmap.writing_bottom));
                    rllTixin.setVisibility(View.GONE);
                    break;
                case "fairytale":
                    rlBgBookType.setBackground(getResources().getDrawable(R.mipmap.fairytale_top));
                    ivBgBottom.setBackground(getDrawable(R.mipmap.fairytale_bottom));
                    rllTixin.setVisibility(View.GONE);
                    break;
                case "song":
                    rlBgBookType.setBackground(getResources().getDrawable(R.mipmap.song_top));
                    ivBgBottom.setBackground(getDrawable(R.mipmap.song_bottom));
                    rllTixin.setVisibility(View.GONE);
                    // song, riddle, allegorical and brain also hide the read-over, leaderboard and
                    // upload buttons. No case here sets those views back to VISIBLE.
                    rlReadOver.setVisibility(View.GONE);
                    rlLeaderboard.setVisibility(View.GONE);
                    rlUpvideo.setVisibility(View.GONE);
                    break;
                case "humor":
                    rlBgBookType.setBackground(getResources().getDrawable(R.mipmap.humor_top));
                    ivBgBottom.setBackground(getDrawable(R.mipmap.humor_bottom));
                    rllTixin.setVisibility(View.GONE);
                    break;
                case "riddle":
                    rlBgBookType.setBackground(getResources().getDrawable(R.mipmap.riddle_top));
                    ivBgBottom.setBackground(getDrawable(R.mipmap.riddle_bottom));
                    rllTixin.setVisibility(View.GONE);
                    rlReadOver.setVisibility(View.GONE);
                    rlLeaderboard.setVisibility(View.GONE);
                    rlUpvideo.setVisibility(View.GONE);
                    break;
                case "allegorical":
                    rlBgBookType.setBackground(getResources().getDrawable(R.mipmap.allegorical_top));
                    ivBgBottom.setBackground(getDrawable(R.mipmap.allegorical_bottom));
                    rllTixin.setVisibility(View.GONE);
                    rlReadOver.setVisibility(View.GONE);
                    rlLeaderboard.setVisibility(View.GONE);
                    rlUpvideo.setVisibility(View.GONE);
                    break;
                case "brain":
                    rlBgBookType.setBackground(getResources().getDrawable(R.mipmap.brain_top));
                    ivBgBottom.setBackground(getDrawable(R.mipmap.brain_bottom));
                    rllTixin.setVisibility(View.GONE);
                    rlReadOver.setVisibility(View.GONE);
                    rlLeaderboard.setVisibility(View.GONE);
                    rlUpvideo.setVisibility(View.GONE);
                    break;
                case "custom":
                    rlBgBookType.setBackground(getResources().getDrawable(R.mipmap.custom_top));
                    ivBgBottom.setBackground(getDrawable(R.mipmap.custom_bottom));
                    rllTixin.setVisibility(View.GONE);
                    break;
                case "teach":
                    rlBgBookType.setBackground(getResources().getDrawable(R.mipmap.teach_top));
                    ivBgBottom.setBackground(getDrawable(R.mipmap.teach_bottom));
                    rllTixin.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void setListener() {
        rlReadOver.setOnClickListener(this);
        rlLeaderboard.setOnClickListener(this);
        rlJiucuo.setOnClickListener(this);
        rlStart.setOnClickListener(this);
        rlStartRecite.setOnClickListener(this);
        rlAudiobt.setOnClickListener(this);
        rlChonglu.setOnClickListener(this);
        rlCommit.setOnClickListener(this);
        llLastcedu.setOnClickListener(this);
        rlUpvideo.setOnClickListener(this);

        progressView.setBackgroudColor(getResources().getColor(R.color.transparent));
        progressView.setProgressColor(getResources().getColor(R.color.orange_3c));
        progressView.setProgressBackgroundColor(getResources().getColor(R.color.mi_cf));
        progressView.setIntermediateMode(true);
    }

    /**
     * Queries the newest record for the item across all users. It asks for one row sorted by
     * createDate descending and filters on dataId and dataType only. Either way the answer comes
     * back, rlLeaderboard ends up hidden.
     */
    private void openSpider(String token, String dataId, String dataType) {
        HashMap<String, Object> line_1 = new HashMap<>();
        // Every request here carries the same two headers: the Ajax flag and the user's token.
        line_1.put("Access-Ajax", 1);
        line_1.put("Access-Token", token);

        Bean bean = new Bean();
        Bean.LimitBean limit = new Bean.LimitBean();
        limit.setPn(1);
        limit.setPs(1);


        ArrayList<Bean.SortBean> sort = new ArrayList<>();
        Bean.SortBean sortBean = new Bean.SortBean();
        sortBean.setDir("desc");
        sortBean.setKey("createDate");
        sort.add(sortBean);


        ArrayList<SearchBean> search = new ArrayList<>();
        SearchBean bean3 = new SearchBean();
        bean3.setKey("dataId");
        bean3.setOp("eq");
        bean3.setVal(dataId);
        search.add(bean3);

        SearchBean bean2 = new SearchBean();
        bean2.setKey("dataType");
        bean2.setOp("eq");
        bean2.setVal(dataType);
        search.add(bean2);

        bean.setSort(sort);
        bean.setSearch(search);
        bean.setLimit(limit);

        // The filter bean is serialised with Gson and URL-encoded into the "data" form field. The
        // encoded string is kept in encode7, which both openSpider overloads share.
        String toJson7 = new Gson().toJson(bean);

        try {
            encode7 = URLEncoder.encode(toJson7, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HashMap<String, String> line_2 = new HashMap<>();
        line_2.put("data", encode7);

        HttpHelp.getInstance().create(RemoApi.class)
                .openSpider(line_1, line_2)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    @Override
                    public void onCompleted() {

                    }

                    // A transport failure is ignored, and the views keep their current visibility.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String result = responseBody.string();
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject metaObject = jsonObject.getJSONObject("meta");
                            boolean success = metaObject.getBoolean("success");
                            if (success) {
                                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                JSONArray list = jsonObjectData.getJSONArray("list");
                                if (list.length() == 0) {
                                    rlLeaderboard.setVisibility(View.GONE);
                                } else {

                                    rlLeaderboard.setVisibility(View.GONE);
                                }
                            } else {
                                // When meta.success is false, the server's message is shown and
                                // the views are not changed.
                                ToastUtil.showToast(context, metaObject.getString("message"));
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Looks up this user's latest evaluation for the item. It asks for one row, page 1, sorted by
     * createDate descending, and filters by dataId, dataType and userId together.
     */
    private void openSpider(String token, String dataId, String dataType, String userId) {
        HashMap<String, Object> line_1 = new HashMap<>();
        line_1.put("Access-Ajax", 1);
        line_1.put("Access-Token", token);

        Bean bean = new Bean();
        Bean.LimitBean limit = new Bean.LimitBean();
        limit.setPn(1);
        limit.setPs(1);


        ArrayList<Bean.SortBean> sort = new ArrayList<>();
        Bean.SortBean sortBean = new Bean.SortBean();
        sortBean.setDir("desc");
        sortBean.setKey("createDate");
        sort.add(sortBean);


        ArrayList<SearchBean> search = new ArrayList<>();
        SearchBean bean3 = new SearchBean();
        bean3.setKey("dataId");
        bean3.setOp("eq");
        bean3.setVal(dataId);
        search.add(bean3);

        SearchBean bean2 = new SearchBean();
        bean2.setKey("dataType");
        bean2.setOp("eq");
        bean2.setVal(dataType);
        search.add(bean2);

        SearchBean bean1 = new SearchBean();
        bean1.setKey("userId");
        bean1.setOp("eq");
        bean1.setVal(userId);
        search.add(bean1);


        bean.setSort(sort);
        bean.setSearch(search);
        bean.setLimit(limit);

        String toJson7 = new Gson().toJson(bean);

        try {
            encode7 = URLEncoder.encode(toJson7, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HashMap<String, String> line_2 = new HashMap<>();
        line_2.put("data", encode7);

        HttpHelp.getInstance().create(RemoApi.class)
                .openSpider(line_1, line_2)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String result = responseBody.string();
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject metaObject = jsonObject.getJSONObject("meta");
                            boolean success = metaObject.getBoolean("success");
                            if (success) {
                                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                JSONArray list = jsonObjectData.getJSONArray("list");
                                if (list.length() == 0) {
                                    llLastcedu.setVisibility(View.GONE);
                                } else {
                                    // The star count of the newest evaluation is shown, and its id
                                    // is kept in evaluationId for later use by the activity.
                                    llLastcedu.setVisibility(View.VISIBLE);
                                    JSONObject object = list.getJSONObject(0);
                                    int starNum = object.getInt("starNum");
                                    evaluationId = object.getString("id");

                                    lastRatingbar.setRating(starNum);
                                    // Hide the last rating again after three seconds
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            try {
                                                // An interrupt only cuts the wait short, and the
                                                // view is still hidden.
                                                Thread.sleep(3000);
                                            } catch (InterruptedException e) {
                                            }
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // UI操作
                                                    llLastcedu.setVisibility(View.GONE);
                                                }
                                            });
                                        }
                                    }.start();
                                }
                            } else {
                                ToastUtil.showToast(context, metaObject.getString("message"));
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Sends the details of an uploaded recording to the server. qiniuKey is the stored key of the
     * audio, and dataTime is its length. If the reply reports success, the local recording's
     * duration is read, the growth points are summed, the normal UI is restored, and then one of
     * three next steps is chosen.
     */
    private void userVideo(String token, String dataType, String readDataType, String readDataId, String qiniuKey, String dataTime) {
        HashMap<String, Object> line_1 = new HashMap<>();
        line_1.put("Access-Ajax", 1);
        line_1.put("Access-Token", token);

        HashMap<String, Object> jieguojson = new HashMap<>();
        jieguojson.put("dataType", dataType);
        jieguojson.put("readDataType", readDataType);
        jieguojson.put("readDataId", readDataId);
        jieguojson.put("voiceUrl", qiniuKey);
        jieguojson.put("voiceTime", dataTime);
        jieguojson.put("source", "ANDROID");
        jieguojson.put("sourceVersion", APKVersionCodeUtils.getVersionCode(this));
        jieguojson.put("source", "ANDROID");
        jieguojson.put("extend", extend);
        Log.e("userVideo-----", "" + extend);


        // classTaskId is added only when the preference holds a non-empty value. Otherwise the key
        // is left out of the body entirely rather than sent empty.
        if (!TextUtils.isEmpty(helper.getClasstaskid()) && helper.getClasstaskid() != null && !helper.getClasstaskid().equals("")) {
            jieguojson.put("classTaskId", helper.getClasstaskid());
        }

        // The clock task id and its day travel together. clockTaskDay is sent only when clockId is
        // non-empty, even if clockType is set.
        if (!TextUtils.isEmpty(clockId) && clockId != null && !clockId.equals("")) {
            jieguojson.put("clockTaskId", clockId);

            jieguojson.put("clockTaskDay", clockType);
        }
        // Gson writes the map as a JSON object, and that object is URL-encoded into the single
        // "data" field, as in the other requests.
        String toJson3 = new Gson().toJson(jieguojson);

        try {
            // UTF-8 is always supported on the platform, so the catch is not expected to run.
            encode3 = URLEncoder.encode(toJson3, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> line_2 = new HashMap<>();
        line_2.put("data", encode3);

        HttpHelp.getInstance().create(RemoApi.class)
                .userVideo(line_1, line_2)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(context, "上传失败！");
                        disUploadAudioDiging();
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String result = responseBody.string();
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject metaObject = jsonObject.getJSONObject("meta");
                            boolean success = metaObject.getBoolean("success");
                            if (success) {
                                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                JSONArray userVideoIds = jsonObjectData.getJSONArray("userVideoIds");
                                // Only the first id is used. An empty array makes getString throw,
                                // which the outer catch turns into the upload failure toast.
                                String userVideoId = userVideoIds.getString(0);

                                // The recording is opened from the app files directory only to
                                // read its length in milliseconds. If setDataSource or prepare
                                // throws, the error is only printed and the player is still used
                                // below.
                                String absolutePath = getFilesDir(context).getAbsolutePath() + "/" + audioPath + ".wav";
                                MediaPlayer player01 = new MediaPlayer();
                                try {
                                    player01.setDataSource(absolutePath);
                                    player01.prepare();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // growScoreLogList may be absent or JSON null, so isNull is
                                // checked before getJSONArray, which would otherwise throw.
                                if (!jsonObjectData.isNull("growScoreLogList")){
                                    JSONArray growScoreLogList = jsonObjectData.getJSONArray("growScoreLogList");
                                    if (growScoreLogList.length() != 0) {
                                        for (int i = 0; i < growScoreLogList.length(); i++) {
                                            JSONObject jsonObject1 = growScoreLogList.getJSONObject(i);
                                            // growthValue is a field and is never reset here, so
                                            // each upload adds to the total. For example, entries
                                            // of 2.0 and 3.5 raise it by 5.5.
                                            growthValue = growthValue + java.lang.Double.valueOf(jsonObject1.getDouble("changeNum"));
                                        }
                                    }
                                }

                                updateToNormalUI(1);
                                if (isReadError) {
                                    // After a read error the recording goes to accessQueue instead
                                    // of spiderAssess. It gets the same ids, key and duration, but
                                    // no evaluation JSON.
                                    accessQueue(helper.getToken(), ReadMessageActivity.this.dataType, dataId, userVideoId, ReadMessageActivity.this.qiniuKey, player01.getDuration() + "");
                                } else {
                                    // For VIP homework no assessment call is made here. The result
                                    // page opens in the web view and the method returns, so
                                    // nothing after this branch runs.
                                    if (isVipAndHomeWork()){
                                        disUploadAudioDiging();
                                        Intent intent = new Intent(context, PublicWebview.class);
                                        intent.putExtra("type", "other");
                                        // The page path takes the field dataType, like the calls
                                        // below. The dataType parameter of this method is only
                                        // sent in the upload body.
                                        intent.putExtra("url", "pages/find/story/recordResult?id=" + dataId + "&dataType=" + ReadMessageActivity.this.dataType + "&isFromApp=1");
                                        startActivity(intent);
                                        return;
                                    }
                                    // A normal read goes to spiderAssess. It gets the duration of
                                    // the local recording, in milliseconds as MediaPlayer reports
                                    // it, and the stored evaluation JSON from the result field,
                                    // not the response text of this call.
                                    spiderAssess(helper.getToken(), ReadMessageActivity.this.dataType, dataId, userVideoId, ReadMessageActivity.this.qiniuKey, player01.getDuration() + "", ReadMessageActivity.this.result.toString());
                                }
                            } else {
                                // When meta.success is false, disUploadAudioDiging runs and the
                                // server message is shown as a toast.
                                disUploadAudioDiging();
                                ToastUtil.showToast(context, metaObject.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showToast(context, "上传失败！");
                            disUploadAudioDiging();
                        }
                    }
                });
    }
}
