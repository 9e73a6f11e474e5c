/*
 * Acts as the launch screen. On first run it shows a blocking consent dialog; otherwise it shows a
 * background image with a countdown that moves on after three one-second ticks or a tap on the
 * skip label. Both the countdown and the skip tap pick the next screen the same way:
 * LoadingActivity when the stored token is empty, otherwise BaseWebview with type "app" after
 * App.getInstance().initThreeSDK(). In parallel, getH5url queries a remote dictionary and, on
 * success, writes the H5 URLs into shared Constants fields and saves update details through the
 * PreferencesHelper, which must be created before that request starts.
 */
package com.dramevo.literacyxxb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.galnovel.mylibrary.base.BaseSubscriber;
import com.galnovel.mylibrary.common.Constants;
import com.galnovel.mylibrary.http.HttpHelp;
import com.galnovel.mylibrary.util.APKVersionCodeUtils;
import com.galnovel.mylibrary.util.Eyes;
import com.galnovel.mylibrary.util.LogUtil;
import com.galnovel.mylibrary.util.ToastUtil;
import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.app.App;
import com.dramevo.literacyxxb.bean.Bean;
import com.dramevo.literacyxxb.bean.SearchBean;
import com.dramevo.literacyxxb.http.RemoApi;
import com.dramevo.literacyxxb.webview.BaseWebview;
import com.dramevo.literacyxxb.webview.NoteWebview;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MainActivity extends AppCompatActivity {

    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.rll)
    RelativeLayout rll;

    @BindView(R.id.iv_guide)
    ImageView ivGuide;
    @BindView(R.id.tv_next)
    TextView tvNext;

    private AlertDialog dialog;

    boolean isFirstIn = false;
    /**
     * The portrait splash picks one entry at random with nextInt(3), so the array length and that
     * bound must change together.
     */
    int[] mArray = {R.mipmap.guide41, R.mipmap.guide41, R.mipmap.guide41};
    private PreferencesHelper helper;
    /**
     * Holds the URL-encoded JSON query built in getH5url. It keeps its previous value (null on the
     * first call) if UTF-8 encoding throws.
     */
    private String encode;
    /**
     * The update version read from the remote dictionary, which is also persisted through
     * saveCurrentVersions.
     */
    private int androidUpdateVersion;
    private Dialog mH5loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be inflated before ButterKnife.bind, because binding looks each field's
        // id up in it, and binding must come before tvVersion is used.
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        String verName = APKVersionCodeUtils.getVerName(this);
        // Prefixes the version name with V; for example, a version name of 1.2.0 is shown as
        // V1.2.0.
        tvVersion.setText("V" + verName);

        ActionBar mActionBar = getSupportActionBar();
        //需要设置这个flag才能调用setStatusBarColor来设置状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(getResources().getColor(R.color.white));
        }
        //隐藏标题栏
        if (mActionBar != null) {
            mActionBar.hide();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Eyes.translucentStatusBar(this, true);
        } else {
            Eyes.translucentStatusBar(this, true);
        }
        // LAYOUT_FULLSCREEN lets content draw under the status bar and LIGHT_STATUS_BAR asks for
        // dark status icons on the white bar. The call replaces any visibility flags set earlier.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);


        helper= new PreferencesHelper(this);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // Starts the config request early so the Constants URLs can be filled in before the user
        // leaves the splash. The result arrives later on the main thread and nothing here waits
        // for it.
        getH5url();


        // The first-run flag defaults to true, so a fresh install or cleared app data shows the
        // consent dialog.
        SharedPreferences preferences = getSharedPreferences("first_pref",
                Context.MODE_PRIVATE);
        isFirstIn = preferences.getBoolean("isFirstIn", true);

        // The isFirstIn flag is read here; agreeing in the dialog writes false back, so the dialog
        // shows until the user agrees.
        if (isFirstIn) {
            // On first run only the dialog's buttons can move on: the guide image and skip label
            // are hidden and no countdown is posted.
            startDialog();
            ivGuide.setVisibility(View.GONE);
            rll.setVisibility(View.VISIBLE);
            tvNext.setVisibility(View.GONE);
        } else {
            // A returning user has already agreed, so SDK setup runs here rather than from the
            // agree button.
            excuRegistration();

            rll.setVisibility(View.GONE);
            getRequestedOrientation();
            //判断是否为竖屏
            Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
            int ori = mConfiguration.orientation; //获取屏幕方向
            // Landscape uses one fixed image and portrait picks from mArray. Any other orientation
            // value leaves the background unset.
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                //横屏
                Drawable drawable = this.getResources().getDrawable(R.mipmap.iv_heng);
                ivGuide.setBackground(drawable);

            } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
                //竖屏
                Random random = new Random();
                int i = random.nextInt(3);
                Drawable drawable = this.getResources().getDrawable(mArray[i]);
                ivGuide.setBackground(drawable);


            }

            // Starts the countdown. The first tick arrives after one second, and each tick posts
            // the next until time reaches 0.
            handler.sendEmptyMessageDelayed(0, 1000);
            tvNext.setVisibility(View.VISIBLE);
            ivGuide.setVisibility(View.VISIBLE);
        }

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pending ticks are removed first so the countdown cannot also fire and start a
                // second activity after this tap.
                handler.removeMessages(0);
                // Applies the same routing rule as the countdown: an empty token leads to
                // LoadingActivity, anything else to the web app. finish() removes the splash from
                // the back stack in both cases.
                if (TextUtils.isEmpty(helper.getToken())||helper.getToken()==null||helper.getToken().equals("")) {

                    Intent intent = new Intent(MainActivity.this, LoadingActivity.class);
                    startActivity(intent);
                    finish();

                } else {

                    // initThreeSDK runs only on the token path, just before the web screen opens.
                    App.getInstance().initThreeSDK();

                    Intent intent = new Intent(MainActivity.this, BaseWebview.class);
                    intent.putExtra("type","app");
                    startActivity(intent);
                    finish();
                }

            }
        });

    }

    /**
     * Seconds left in the countdown. The three ticks show 2s, 1s, then 0s, and navigation happens
     * on the tick that reaches 0, about three seconds after onCreate posts the first message.
     */
    private int time = 3;

    /**
     * Created while the activity is constructed on the main thread, so it uses the main Looper and
     * handleMessage may update views. Only what 0 is ever sent.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The value is decremented before it is displayed, so the label never shows the
            // starting 3.
            time--;
            tvNext.setText(time + "s 跳过");
            if (time == 0) {
                if (TextUtils.isEmpty(helper.getToken())||helper.getToken()==null||helper.getToken().equals("")) {

                    Intent intent = new Intent(MainActivity.this, LoadingActivity.class);
                    startActivity(intent);
                    finish();

                } else {

                    App.getInstance().initThreeSDK();

                    Intent intent = new Intent(MainActivity.this, BaseWebview.class);
                    intent.putExtra("type","app");
                    startActivity(intent);
                    finish();
                }

                // Clears any queued tick and returns so no further message is posted after
                // navigation.
                handler.removeMessages(0);
                return;
            }

            handler.sendEmptyMessageDelayed(0, 1000);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 闪屏关掉（比如倒计时中按了返回）后，倒计时不再跳转
        handler.removeMessages(0);
    }


    /**
     * Builds the filter typeCode eq mini_param, serializes it with Gson, URL-encodes it as UTF-8
     * and sends it as the data parameter of RemoApi.dict. Errors only print stack traces, so on
     * failure the Constants URLs and saved values keep what they held before.
     */
    private void getH5url() {

        ArrayList<SearchBean> list = new ArrayList<>();
        SearchBean searchBean = new SearchBean();
        searchBean.setKey("typeCode");
        searchBean.setOp("eq");
        searchBean.setVal("mini_param");
        list.add(searchBean);

        Bean bean = new Bean();
        bean.setSearch(list);

        HashMap<String, String> hashMap = new HashMap<>();

        Gson gson = new Gson();

        try {
            encode = URLEncoder.encode(gson.toJson(bean), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        hashMap.put("data", encode);

        // subscribeOn(io) runs the HTTP call off the UI thread. observeOn(mainThread) delivers
        // onNext on the UI thread, where it shows toasts and writes shared state.
        HttpHelp.getInstance().create(RemoApi.class).dict(hashMap).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(this, null) {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            // string() reads the whole body. It may throw IOException, which the
                            // outer catch handles.
                            String string = responseBody.string();
                            try {
                                JSONObject jsonObject = new JSONObject(string);
                                JSONObject meta = jsonObject.getJSONObject("meta");
                                boolean success = meta.getBoolean("success");
                                if (success) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    // Only the first list entry is used. An empty list makes
                                    // getJSONObject(0) throw JSONException, which is caught below
                                    // before anything is assigned.
                                    JSONArray list = data.getJSONArray("list");
                                    String dictValue = list.getJSONObject(0).getString("dictValue");
                                    // dictValue is itself a JSON string and is parsed a second
                                    // time. A missing h5Url, androidUpdateVersion,
                                    // androidUpdateUrl or androidUpdateContent key throws and
                                    // stops all later steps.
                                    JSONObject dictJson = new JSONObject(dictValue);
                                    Constants.H5_URL2 = dictJson.getString("h5Url");
                                    // For example, an h5Url of base becomes
                                    // base?systemsType=ANDROID, while H5_URL2 keeps the bare form.
                                    Constants.H5_URL = Constants.H5_URL2 + "?systemsType=ANDROID";
                                    LogUtil.e("url : " +  Constants.H5_URL);

                                    androidUpdateVersion = dictJson.getInt("androidUpdateVersion");
                                    String androidUpdateUrl = dictJson.getString("androidUpdateUrl");
                                    String androidUpdateContent = dictJson.getString("androidUpdateContent");


                                    // Saving happens only after all keys were read, so a missing
                                    // update key leaves the preferences untouched even though the
                                    // URL constants may already be set.
                                    helper.saveCurrentVersions(androidUpdateVersion);
                                    helper.saveUpdataurl(androidUpdateUrl);
                                    helper.saveCurrentVersionsContent("" + androidUpdateContent);
                                } else {
                                    // When meta reports failure, the server's message is shown as
                                    // a toast and data is not read.
                                    ToastUtil.showToast(MainActivity.this, meta.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Window content is set after show(), because AlertDialog installs its own content when it is
     * first shown and would otherwise replace item_xieyi.
     */
    private void startDialog() {

        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        // Because the dialog is not cancelable, back presses and outside taps do nothing and the
        // two buttons are the only exits.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.item_xieyi);
            window.setGravity(Gravity.CENTER);           //此处可以设置dialog显示的位置
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            //设置弹出窗口宽度
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Assigning flags directly replaces every existing window flag with FLAG_DIM_BEHIND,
            // and a dimAmount of 0.5 darkens the activity behind by half.
            params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.dimAmount = 0.5f;
            window.setAttributes(params);

            TextView tv1 = window.findViewById(R.id.tv_1);
            TextView tv_cancel = window.findViewById(R.id.tv_cancel);
            TextView tv_agree = window.findViewById(R.id.tv_agree);

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining closes the dialog and the activity without saving the flag, so the
                    // dialog shows again on the next launch.
                    startFinish();
                }
            });

            tv_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The flag is written first so later launches skip the dialog, then the SDK is
                    // set up, then navigation follows. This path opens the web screen directly,
                    // without the token check used by the splash.
                    helper.saveBoolean("first_pref", "isFirstIn", false);
                    excuRegistration();
                    enterApp();

                }
            });

            //第一处点击位置
            tv1.setText("感谢您选择魔方AI阅读小学版APP!我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读《隐私政策》和《用户协议》内的所有条款，尤其是:1.我们对您的个人信息的收集/保存/使用/对外提供/保护等规则条款，以及您的用户权利等条款; 2. 约定我们的限制责任、免责条款; 您点击\"同意并继续”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您同意以上协议内容，请点击\"同意并继续”，开始使用我们的产品和服务!");


            // The spans below are attached at fixed character offsets into this text, so any
            // change to the wording means recounting their start and end indexes.
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append("感谢您选择魔方AI阅读小学版APP!我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读《隐私政策》和《用户协议》内的所有条款，尤其是:1.我们对您的个人信息的收集/保存/使用/对外提供/保护等规则条款，以及您的用户权利等条款; 2. 约定我们的限制责任、免责条款; 您点击\"同意并继续”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您同意以上协议内容，请点击\"同意并继续”，开始使用我们的产品和服务!");

            //   单击事件
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Each link opens NoteWebview with a page path in the url extra, and the
                    // dialog stays open underneath.
                    Intent intent = new Intent(MainActivity.this, NoteWebview.class);
                    intent.putExtra("url", "pages/policy/index");
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    //设置文字颜色
                    ds.setColor(getResources().getColor(R.color.orange_1a));
                    //去除下划线
                    ds.setUnderlineText(false);
                }
            };
            //   《隐私政策》所在的字符范围
            spannableStringBuilder.setSpan(clickableSpan,68,74, 0);

            //  第二处点击位置
            ClickableSpan clickableSpan2 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(MainActivity.this, NoteWebview.class);
                    intent.putExtra("url", "pages/policy/agreement");
                    startActivity(intent);

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    //设置文字颜色
                    ds.setColor(getResources().getColor(R.color.orange_1a));
                    //去除下划线
                    ds.setUnderlineText(false);
                }
            };

            //   《用户协议》所在的字符范围
            spannableStringBuilder.setSpan(clickableSpan2,75, 81, 0);

            // LinkMovementMethod is what makes taps on the ClickableSpans reach their onClick;
            // without it the text is only colored.
            tv1.setMovementMethod(LinkMovementMethod.getInstance());
            // SPANNABLE keeps the spans in the displayed text, which replaces the plain text set
            // earlier.
            tv1.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Cancels the dialog as well, so it does not outlive the finishing activity.
     */
    private void enterApp() {
        Intent intent = new Intent(MainActivity.this, BaseWebview.class);
        intent.putExtra("type","app");
        startActivity(intent);
        finish();
        dialog.cancel();
    }

    /**
     * Dismisses the dialog before finishing, so the app closes with no dialog window left.
     */
    private void startFinish() {

        dialog.cancel();
        finish();

    }

    /**
     * Called at most once per onCreate: straight away for returning users, or from the agree
     * button on first run.
     */
    private void excuRegistration(){

        App.getInstance().initSdk();

    }


    /**
     * Sends the access token in headers and, under data, the Gson JSON of a jgRegistration map
     * holding type ANDROID and the given registration id. The response is ignored.
     */
    private void registration(final String Access_Token,final String jgtoken) {

        HashMap<String, Object> headMap = new HashMap<>();
        headMap.put("Access-Ajax", 1);
        headMap.put("Access-Token", Access_Token);

        HashMap<String, Object> jgRegistration = new HashMap<>();
        jgRegistration.put("type", "ANDROID");
        jgRegistration.put("registrationId", jgtoken);


        HashMap<String, Object> registrationBody = new HashMap<>();
        registrationBody.put("jgRegistration", jgRegistration);

        Gson gson = new Gson();
        String json = gson.toJson(registrationBody);

        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("data", json);

        HttpHelp.getInstance().create(RemoApi.class).registration(headMap, paramsMap).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(this, null) {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {

                    }
                });
    }

}
