/*
 * Edits a child's profile (name, sex, birthday, avatar and optionally a new phone number), either
 * right after registration when the "type" extra is "register" or for an existing account whose
 * current values are fetched first. Picking an image runs a chain: a gallery result becomes a file
 * path, an upload token is requested, the file is uploaded with Qiniu, and the returned key is
 * kept and previewed. A phone change asks the server to check the number, then sends an SMS code
 * and starts a countdown on the button. Saving validates the fields, shows a blocking dialog and
 * posts a URL-encoded JSON payload, closing the screen on success. The fields sex, photo, qiniuKey
 * and loadingDialog carry state from click handlers into the network callbacks, which all run on
 * the main thread.
 */
package com.dramevo.literacyxxb.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.galnovel.mylibrary.base.BaseActivity;
import com.galnovel.mylibrary.base.BaseSubscriber;
import com.galnovel.mylibrary.common.Constants;
import com.galnovel.mylibrary.http.HttpHelp;
import com.galnovel.mylibrary.util.CountDownTimerUtils;
import com.galnovel.mylibrary.util.GlideUtil;
import com.galnovel.mylibrary.util.StringUtil;
import com.galnovel.mylibrary.util.ToastUtil;
import com.galnovel.mylibrary.widget.LoadingLayout;
import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.app.App;
import com.dramevo.literacyxxb.http.RemoApi;
import com.dramevo.literacyxxb.until.GetPathFromUri4kitkat;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 我的资料
 */
public class MyInforActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.iv_my)
    ImageView ivMy;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.tv_boy)
    TextView tvBoy;
    @BindView(R.id.rll_boy)
    RelativeLayout rllBoy;
    @BindView(R.id.rl_boy)
    RelativeLayout rlBoy;
    @BindView(R.id.tv_gril)
    TextView tvGril;
    @BindView(R.id.rll_gril)
    RelativeLayout rllGril;
    @BindView(R.id.rl_gril)
    RelativeLayout rlGril;
    @BindView(R.id.ll_sex)
    LinearLayout llSex;
    @BindView(R.id.ll_birthday)
    RelativeLayout llBirthday;
    @BindView(R.id.tv_birthday)
    TextView etBirthday;
    @BindView(R.id.rl_amend)
    RelativeLayout rlAmend;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.rll_name)
    RelativeLayout rllName;
    @BindView(R.id.rll_change_phone)
    RelativeLayout rllChangePhone;
    @BindView(R.id.rll_phone)
    RelativeLayout rllPhone;
    @BindView(R.id.et_yzm)
    EditText etYzm;
    @BindView(R.id.tv_get_sms)
    TextView tvGetsms;
    @BindView(R.id.rll_phone_yzm)
    RelativeLayout rllPhoneYzm;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.rl_save)
    RelativeLayout rlSave;
    ImageView ivBoy, ivGril;
    RelativeLayout rllYzm;
    /**
     * Supplies the access token sent with every request and stores the baby name after a profile
     * load.
     */
    private PreferencesHelper helper;
    /**
     * Holds "male" or "female" once a sex tile is tapped or the profile is loaded, and stays null
     * until then; saving is refused while it is null or empty.
     */
    private String sex;
    /**
     * Millis loaded from the profile, used only as the date the birthday picker opens on, so it
     * stays 0 in register mode.
     */
    private long birthday;
    /**
     * Avatar key from the loaded profile, sent back unchanged on save when no new upload has
     * replaced it.
     */
    private String photo;
    /**
     * Taken from the launch intent; "register" switches the screen to phone-and-code entry and
     * changes how saving chooses the photo value.
     */
    private String type;
    /**
     * Shared by status, sendSms and changeMe, each overwriting it with its own URL-encoded JSON
     * before building its "data" parameter.
     */
    private String encode;
    private Uri uri;
    /**
     * Key reported by a successful upload; null until one completes, and it wins over photo when
     * saving.
     */
    private String qiniuKey;
    /**
     * Created by showCenter and dismissed in changeMe's completion and error callbacks, so
     * showCenter must run before changeMe.
     */
    private Dialog loadingDialog;
    /**
     * Created only after an SMS is sent successfully; null until then, which onDestroy checks.
     */
    private CountDownTimerUtils countDownTimer;

    @Override
    public int getContentView() {
        return R.layout.activity_my_infor;
    }

    @Override
    public void initView() {
        loadingLayout.setStatus(LoadingLayout.SUCCESS);
        // Binding must happen before any bound view is touched below or in setListener.
        ButterKnife.bind(this);
        helper = new PreferencesHelper(MyInforActivity.this);
        titleBar.setTitleText("完善宝宝信息");
        titleBar.setLeftImageClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        // The extra must be present, because equals is called on it directly.
        if (type.equals("register")) {
            intent.getStringExtra("code");
            rllPhone.setVisibility(View.GONE);
            rllPhoneYzm.setVisibility(View.VISIBLE);
            GlideUtil.displayAvatar(MyInforActivity.this,"https://static.app.example/literacy/program/upload_default.jpg",ivMy);
        } else {
            rllPhone.setVisibility(View.VISIBLE);
            rllPhoneYzm.setVisibility(View.GONE);
            getUser(helper.getToken());
        }
    }

    @Override
    public void getData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 离开页面时停掉获取验证码的倒计时
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void setListener() {
        super.setListener();
        TextChange textChange = new TextChange();
        etPhone.addTextChangedListener(textChange);
        tvGetsms.setOnClickListener(this);
        ivMy.setOnClickListener(this);
        llBirthday.setOnClickListener(this);
        rlBoy.setOnClickListener(this);
        rlGril.setOnClickListener(this);
        rlAmend.setOnClickListener(this);
        rlSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_my:
                //打开相册
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, 1);
                break;
            case R.id.ll_birthday:
                // The picker opens on the stored birthday and is limited to the fixed start and
                // end instants below; only year, month and day wheels are shown.
                Calendar birth = Calendar.getInstance();
                birth.setTimeInMillis(birthday);
                Calendar start = Calendar.getInstance();
                start.setTimeInMillis(946656000000L);
                Calendar end = Calendar.getInstance();
                end.setTimeInMillis(1609344000000L);
                TimePickerView timePickerView = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // The chosen date is kept only as yyyy-MM-dd text in the view; saving
                        // parses that text back, so this format and the one in rl_save must match.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        etBirthday.setText(format.format(date));
                    }
                }).setType(new boolean[]{true, true, true, false, false, false})
                        .setCancelText("取消")//取消按钮文字
                        .setSubmitText("确定")//确认按钮文字
                        .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                        .setSubmitColor(Color.parseColor("#2196F3"))//确定按钮文字颜色
                        .setCancelColor(Color.parseColor("#676356"))//取消按钮文字颜色
                        .setTitleBgColor(Color.parseColor("#FFFDF8"))//标题背景颜色
                        .setBgColor(Color.parseColor("#FFFDF8"))//滚轮背景颜色
                        .setDate(birth)
                        .setRangDate(start, end)//起始终止年月日设定
                        .isCenterLabel(false)//是否只显示中间选中项的label文字，false则每项item全部都带有label。
                        .build();
                timePickerView.show();
                break;
            case R.id.rl_boy:
                // Selecting a tile gives it the highlighted background, hides its plain label and
                // shows its selected layout, while the other tile is reset; getUser repeats the
                // same steps, so the two copies must stay in sync.
                sex = "male";
                rlBoy.setBackground(getDrawable(R.drawable.shape_mi_boy29));
                tvBoy.setVisibility(View.GONE);
                rllBoy.setVisibility(View.VISIBLE);
                rlGril.setBackground(getDrawable(R.drawable.shape_mi_29));
                tvGril.setVisibility(View.VISIBLE);
                rllGril.setVisibility(View.GONE);
                break;
            case R.id.rl_gril:
                sex = "female";
                rlBoy.setBackground(getDrawable(R.drawable.shape_mi_29));
                tvBoy.setVisibility(View.VISIBLE);
                rllBoy.setVisibility(View.GONE);
                rlGril.setBackground(getDrawable(R.drawable.shape_mi_true29));
                tvGril.setVisibility(View.GONE);
                rllGril.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_amend:
                // Replaces the current-phone row with the phone and code inputs, which is what
                // lets changeMe attach a new mobile and captcha in the non-register mode.
                rllPhoneYzm.setVisibility(View.VISIBLE);
                rllPhone.setVisibility(View.GONE);
                break;
            case R.id.rl_save:
                // Checks run in order (name, birthday, sex, then phone and code in register mode)
                // and stop at the first failure with a toast, so no request or dialog starts until
                // all pass.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    if (etName.getText().length() == 0) {
                        ToastUtil.showToast(context, "请填写宝宝信息");
                    } else if (etBirthday.getText().length() == 0) {
                        ToastUtil.showToast(this, "请选择宝宝出生日期");
                    } else if (StringUtil.isEmpty(sex) || sex == null || sex.equals("")) {
                        ToastUtil.showToast(this, "请选择宝宝性别");
                    } else {
                        if (type.equals("register")) {
                            if (etPhone.getText().length() == 0) {
                                ToastUtil.showToast(context, "请填写手机号");
                            } else {
                                if (etYzm.getText().length() == 0) {
                                    ToastUtil.showToast(context, "请填写验证码");
                                } else {
                                    showCenter();
                                    // The date text is parsed in the default time zone and sent as
                                    // decimal millis, e.g. "2019-05-01" becomes the millis of
                                    // local midnight on that day, turned into a string.
                                    String birthdayMillis = format.parse(etBirthday.getText().toString()).getTime() + "";
                                    // In register mode qiniuKey is sent whether or not an upload
                                    // happened.
                                    changeMe(helper.getToken(), etName.getText().toString(), sex, birthdayMillis, qiniuKey);
                                }
                            }
                        } else {
                            // A ParseException from the line below would leave this dialog
                            // showing, since nothing reaches changeMe to dismiss it.
                            showCenter();
                            String birthdayMillis = format.parse(etBirthday.getText().toString()).getTime() + "";
                            // A non-empty qiniuKey that isEmail rejects is sent as the new photo;
                            // otherwise the profile's existing photo key is resent.
                            if (!StringUtil.isEmail(qiniuKey) && qiniuKey != null && !qiniuKey.equals("")) {
                                changeMe(helper.getToken(), etName.getText().toString(), sex, birthdayMillis, qiniuKey);
                            } else {
                                changeMe(helper.getToken(), etName.getText().toString(), sex, birthdayMillis, photo);
                            }
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_get_sms:
                // The same validity test as the TextChange watcher, repeated here because the
                // button's style does not block clicks.
                if (etPhone.getText().length() == 0 || !StringUtil.isValidPhone(etPhone.getText().toString())) {
                    ToastUtil.showToast(context, "请输入正确手机号");
                } else {
                    // Starts the two-step SMS flow; the code is sent only if this check succeeds.
                    status(helper.getToken(), etPhone.getText().toString());
                }
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick from the gallery request started in onClick is handled; a
        // cancelled pick does nothing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            uri = data.getData();
            // Converts the content URI into a file path, because the upload call below takes a
            // path.
            String pathStr = GetPathFromUri4kitkat.getPath(this, uri);
            Log.e("159", "{onActivityResult}pathStr=" + pathStr);
            getQNtoken(pathStr, "headImage");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getQNtoken(String path, String startParam) {
        // Asks the server for an upload token scoped by startParam, then uploads the file at path
        // with it; the network call runs on the io scheduler and results arrive on the main
        // thread.
        HttpHelp.getInstance().create(RemoApi.class).getQNToken(startParam)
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
                        String json = null;
                        try {
                            json = responseBody.string();
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                String token = dataObject.getString("token");
                                // A null key and null options are passed, so the key comes back in
                                // the response JSON and is read from there.
                                App.uploadManager.put(path, null, token, new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key, ResponseInfo responseInfo, JSONObject jsonObject) {
                                        //res包含hash、key等信息，具体字段取决于上传策略的设置
                                        if (responseInfo.isOK()) {
                                            try {
                                                qiniuKey = jsonObject.getString("key");
                                                GlideUtil.displayAvatar(MyInforActivity.this, Constants.QI_NIU + qiniuKey, ivMy);
                                                Log.e("shangchuan", jsonObject.toString());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            Log.i("qiniu", "Upload Success");
                                        } else {
                                            Log.i("qiniu", "Upload Fail");
                                        }
                                        Log.i("qiniu", key + ",\r\n " + responseInfo + ",\r\n " + jsonObject);
                                    }
                                }, null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }


                });
    }

    private void getUser(String token) {
        // The same two headers, a flag of 1 and the access token, go on every request in this
        // screen.
        HashMap<String, Object> header = new HashMap<>();
        header.put("Access-Ajax", 1);
        header.put("Access-Token", token);
        // Loads the current profile and copies it into the form, the sex selection, the birthday
        // field and photo, so a later save without edits resends the same values.
        HttpHelp.getInstance().create(RemoApi.class).userMe(header)
                .observeOn(AndroidSchedulers.mainThread())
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
                            String json = responseBody.string();
                            JSONObject jsonObject = new JSONObject(json);
                            JSONObject meta = jsonObject.getJSONObject("meta");
                            boolean success = meta.getBoolean("success");
                            // The server reports outcome in meta.success; when it is false,
                            // meta.message is shown as a toast instead.
                            if (success) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                JSONObject memberUser = data.getJSONObject("memberUser");
                                String babyName = memberUser.getString("babyName");
                                etName.setText(babyName);
                                String babySex = memberUser.getString("babySex");
                                // Only "male" and "female" are recognised; any other value leaves
                                // sex null, so saving asks for a sex to be picked.
                                switch (babySex) {
                                    case "male":
                                        sex = "male";
                                        rlBoy.setBackground(getDrawable(R.drawable.shape_mi_boy29));
                                        tvBoy.setVisibility(View.GONE);
                                        rllBoy.setVisibility(View.VISIBLE);
                                        rlGril.setBackground(getDrawable(R.drawable.shape_mi_29));
                                        tvGril.setVisibility(View.VISIBLE);
                                        rllGril.setVisibility(View.GONE);
                                        break;
                                    case "female":
                                        sex = "female";
                                        rlBoy.setBackground(getDrawable(R.drawable.shape_mi_29));
                                        tvBoy.setVisibility(View.VISIBLE);
                                        rllBoy.setVisibility(View.GONE);
                                        rlGril.setBackground(getDrawable(R.drawable.shape_mi_true29));
                                        tvGril.setVisibility(View.GONE);
                                        rllGril.setVisibility(View.VISIBLE);
                                        break;
                                }
                                // Kept in the field so the birthday picker can open on this date,
                                // as well as shown as yyyy-MM-dd text.
                                birthday = memberUser.getLong("birthday");
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTimeInMillis(birthday);
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                String date = format.format(calendar.getTime());
                                etBirthday.setText(date);
                                String mobilePhone = memberUser.getString("mobilePhone");
                                tvPhone.setText(mobilePhone);
                                photo = memberUser.getString("photo");
                                GlideUtil.displayAvatar(MyInforActivity.this, Constants.QI_NIU + photo, ivMy);
                                // Keeps the stored user name in step with the profile just loaded.
                                helper.saveUserName(babyName);
                            } else {
                                String message = meta.getString("message");
                                ToastUtil.showToast(MyInforActivity.this, message);
                            }
                            Log.e("158", json);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                });
    }

    /**
     * First step of a phone change: sends the new number, Gson-encoded and then URL-encoded under
     * "data", and calls sendSms only when meta.success is true.
     */
    private void status(String token, String phoneNum) {
        HashMap<String, Object> header = new HashMap<>();
        header.put("Access-Ajax", 1);
        header.put("Access-Token", token);
        HashMap<String, Object> map = new HashMap<>();
        map.put("mobile", phoneNum);
        HashMap<String, String> params = new HashMap<>();
        // For example a map holding mobile "123" becomes {"mobile":"123"}, which URLEncoder turns
        // into %7B%22mobile%22%3A%22123%22%7D.
        String dataJson = new Gson().toJson(map);
        try {
            encode = URLEncoder.encode(dataJson, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("data", encode);
        HttpHelp.getInstance().create(RemoApi.class).status(header, params)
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
                            String json = responseBody.string();
                            JSONObject jsonObject = new JSONObject(json);
                            JSONObject meta = jsonObject.getJSONObject("meta");
                            boolean success = meta.getBoolean("success");
                            if (success) {
                                sendSms(token, phoneNum);
                            } else {
                                String message = meta.getString("message");
                                ToastUtil.showToast(context, message);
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
     * Second step: asks for an "updateMobile" SMS code to the number, and on success starts a
     * countdown on the SMS button.
     */
    private void sendSms(String token, String phoneNum) {
        HashMap<String, Object> header = new HashMap<>();
        header.put("Access-Ajax", 1);
        header.put("Access-Token", token);
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", "updateMobile");
        map.put("mobile", phoneNum);
        HashMap<String, String> params = new HashMap<>();
        String dataJson = new Gson().toJson(map);
        try {
            encode = URLEncoder.encode(dataJson, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("data", encode);
        HttpHelp.getInstance().create(RemoApi.class).sendSms(header, params)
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
                            String json = responseBody.string();
                            JSONObject jsonObject = new JSONObject(json);
                            JSONObject meta = jsonObject.getJSONObject("meta");
                            boolean success = meta.getBoolean("success");
                            if (success) {
                                // A 60000 ms countdown ticking every 1000 ms gives 60 ticks;
                                // onDestroy cancels it if the screen closes first.
                                countDownTimer = new CountDownTimerUtils(context, tvGetsms, 60000L, 1000L);
                                countDownTimer.start();
                            } else {
                                String message = meta.getString("message");
                                ToastUtil.showToast(context, message);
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
     * Sends the edited profile and finishes the activity when meta.success is true; whatever the
     * outcome, the dialog from showCenter is dismissed in onCompleted or onError.
     */
    private void changeMe(String token, String babyName, String babySex, String birthday, String photo) {
        HashMap<String, Object> header = new HashMap<>();
        header.put("Access-Ajax", 1);
        header.put("Access-Token", token);
        HashMap<String, Object> map = new HashMap<>();
        map.put("babyName", babyName);
        map.put("sex", babySex);
        map.put("birthday", birthday);
        map.put("photo", photo);
        // Mobile and captcha are added only when a code was typed and the number is valid, so a
        // plain profile edit leaves the phone untouched.
        if (etYzm.getText().length() != 0 && StringUtil.isValidPhone(etPhone.getText().toString())) {
            map.put("mobile", etPhone.getText().toString());
            map.put("captcha", etYzm.getText().toString());
        }
        String dataJson = new Gson().toJson(map);
        // The payload is logged before encoding, so the log shows plain JSON including any
        // captcha.
        Log.e("put", dataJson);
        try {
            encode = URLEncoder.encode(dataJson, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("data", encode);
        HttpHelp.getInstance().create(RemoApi.class).changeMe(header, params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    @Override
                    public void onCompleted() {
                        // This dereferences loadingDialog, so any new caller of changeMe must call
                        // showCenter first.
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.dismiss();

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String json = responseBody.string();

                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                JSONObject meta = jsonObject.getJSONObject("meta");
                                boolean success = meta.getBoolean("success");
                                if (success) {
                                    // Leaving the screen on success hands control back to the
                                    // previous activity.
                                    finish();
                                } else {
                                    String message = meta.getString("message");
                                    ToastUtil.showToast(context, message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.e("change", json);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void showCenter() {
        // Builds a full-width, centered dialog showing a fixed "submitting" message, with the hint
        // text hidden.
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_loading1, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_loading_view);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
        TextView mess = (TextView) v.findViewById(R.id.tv_mess);
        tipTextView.setVisibility(View.GONE);
        mess.setText("提交中...");
        loadingDialog = new Dialog(context, R.style.MyDialogStyle);//创建自定义样式dialog
        // Back can close it while outside touches cannot; closing it does not cancel the request,
        // whose callbacks later call dismiss.
        loadingDialog.setCancelable(true);// 可以用“返回键”取消
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));//设置布局
        Window window = loadingDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);        // 设置生效
        window.setWindowAnimations(R.style.PopWindowAnimStyle);
        loadingDialog.show();
    }

    /**
     * Restyles the SMS button after every edit of the phone field: the highlighted background only
     * while the number passes isValidPhone, otherwise the dimmed one.
     */
    private class TextChange implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // This is styling only; onClick repeats the check before any request is sent.
            if (etPhone.getText().length() == 0 || !StringUtil.isValidPhone(etPhone.getText().toString())) {
                tvGetsms.setBackground(getResources().getDrawable(R.drawable.shape_orange_jian));
            } else {
                tvGetsms.setBackground(getResources().getDrawable(R.drawable.shape_organer));
            }
        }
    }
}
