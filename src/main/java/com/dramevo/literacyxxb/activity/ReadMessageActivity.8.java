package com.dramevo.literacyxxb.activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.gson.Gson;
import com.galnovel.mylibrary.base.BaseActivity;
import com.galnovel.mylibrary.base.BaseSubscriber;
import com.galnovel.mylibrary.http.HttpHelp;
import com.galnovel.mylibrary.util.ScreenUtil;
import com.galnovel.mylibrary.util.ToastUtil;
import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.bean.Bean;
import com.dramevo.literacyxxb.bean.SearchBean;
import com.dramevo.literacyxxb.bean.TextBean;
import com.dramevo.literacyxxb.http.RemoApi;
import com.dramevo.literacyxxb.util.TSLog;
import com.dramevo.literacyxxb.webview.PublicWebview;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ReadMessageActivity extends BaseActivity implements View.OnClickListener {

    private PreferencesHelper helper;
    private ArrayList<TextBean> list;
    private HashMap<Integer, ArrayList<Integer>> map1;
    private Dialog dialog;
    private View inflate;
    private String taskType;
    boolean mInvalidVip = false;
    private int testTotal=10;

    /**
     * Sends the task type to the server as URL-encoded JSON {"taskType": ...} under the "data"
     * key, with the same Access-Ajax and Access-Token headers as the other calls. The reply is
     * read and nothing is done with it.
     */
    public void taskType(String token, String taskType) {
        Map<String, Object> headMap = new HashMap<>();
        headMap.put("Access-Ajax", 1);
        headMap.put("Access-Token", token);
        HashMap map1 = new HashMap();
        map1.put("taskType", taskType);

        String str2 = new Gson().toJson(map1);
        try {
            // The result goes into the field encode10, which is what the body below sends.
            encode10 = URLEncoder.encode(str2, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        HashMap<String, Object> body1 = new HashMap<>();
        body1.put("data", encode10);

        HttpHelp.getInstance().create(RemoApi.class)
                .taskType(headMap, body1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String string = responseBody.string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }




    /**
     * Shows a full-width loading dialog with the given message and returns it. It cannot be
     * cancelled by back or by an outside touch, so the caller must dismiss it.
     */
    private Dialog showCenterCommit(String mess) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.dialog_loading1, null);
        LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.dialog_loading_view);
        TextView tvTips = (TextView) contentView.findViewById(R.id.tipTextView);
        TextView tvMess = (TextView) contentView.findViewById(R.id.tv_mess);
        // The default tip text is hidden, so only the passed message shows.
        tvTips.setVisibility(View.GONE);
        tvMess.setText(mess);

        Dialog loadingDialog = new Dialog(this, R.style.MyDialogStyle);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Window window = loadingDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.PopWindowAnimStyle);
        loadingDialog.show();
        return loadingDialog;
    }


    /**
     * Builds the path of a .wav file named after the text in the storage folder, for example
     * "<files dir>/abc.wav". The text is not escaped, so it must be usable as a file name.
     */
    public static String getAviFile(Context context, String text) {
        return getFilesDir(context).getAbsolutePath() + "/" + text + ".wav";
    }

    /**
     * 获取存储文件的目录
     */
    public static File getFilesDir(Context context) {
        //存储在SD卡的自己的目录
        File filesDir = null;

        // External storage is tried first. If it is not mounted or the folder cannot be made, the
        // app's internal files directory is used instead, so the result is never null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//sd卡存在
            filesDir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getApplicationInfo().packageName + "/files");
            if (!filesDir.exists()) {
                filesDir.mkdirs();
            }
        }

        if (filesDir == null || !filesDir.exists()) {//存在内存里
            filesDir = context.getFilesDir();
        }
        return filesDir;
    }


    /**
     * Returns the media duration in milliseconds as reported by MediaPlayer, or 0 when the source
     * cannot be read or prepared.
     */
    private int getVideoTime(Context context, Uri url) {
        int duration = 0;
        try {
            MediaPlayer mp = new MediaPlayer();
            mp.setDataSource(context, url);
            mp.prepare();
            duration = mp.getDuration();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * Formats a count of seconds as mm:ss within the hour. Whole hours are taken off by the %
     * 3600, so 3725 gives a remainder of 125, and that becomes "02:05". Values below 10 get a
     * leading zero.
     */
    public String FormatMiss(int miss) {
        String minute = "";
        String second = "";
        int minuteI = miss / 3600;
        int secondI = miss % 3600;
        if (secondI / 60 > 9) {
            minute = secondI / 60 + "";
        } else {
            minute = "0" + secondI / 60;
        }
        if (secondI % 60 > 9) {
            second = secondI % 60 + "";
        } else {
            second = "0" + secondI % 60;
        }
        return minute + ":" + second;
    }


    private String encode;

    /**
     * Decides what to open from the user's current activity. With showType READ_STAR and now
     * before endDate in epoch milliseconds, the read-star view opens. In every other case,
     * including a null currentActivity or showType, the system video picker opens with request
     * code 1, so onActivityResult must handle code 1.
     */
    private void myCurrent(String token) {

        Map<String, Object> headMap = new HashMap<>();
        headMap.put("Access-Ajax", 1);
        headMap.put("Access-Token", token);


        HttpHelp.getInstance().create(RemoApi.class)
                .myCurrent(headMap)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String string = responseBody.string();
                            JSONObject object = new JSONObject(string);
                            JSONObject meta1 = object.getJSONObject("meta");
                            boolean success1 = meta1.getBoolean("success");
                            if (success1) {
                                JSONObject data1 = object.getJSONObject("data");
                                if (data1.isNull("currentActivity")) {
                                    Intent intent = new Intent();
                                    intent.setType("video/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    startActivityForResult(intent, 1);

                                } else {
                                    JSONObject currentActivity = data1.getJSONObject("currentActivity");
                                    if (currentActivity.isNull("showType")) {
                                        Intent intent = new Intent();
                                        intent.setType("video/*");
                                        intent.setAction(Intent.ACTION_GET_CONTENT);
                                        startActivityForResult(intent, 1);
                                    } else {
                                        String showType = currentActivity.getString("showType");
                                        long endDate = currentActivity.getLong("endDate");

                                        if (showType.equals("READ_STAR") && (System.currentTimeMillis() < endDate)) {
                                            showReadStar();
                                        } else {
                                            Intent intent = new Intent();
                                            intent.setType("video/*");
                                            intent.setAction(Intent.ACTION_GET_CONTENT);
                                            startActivityForResult(intent, 1);
                                        }
                                    }
                                }
                            } else {
                                // A reply with success false only shows the server message and
                                // opens nothing.
                                ToastUtil.showToast(ReadMessageActivity.this.context, meta1.getString("message"));
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }


    /**
     * Asks the server for the VIP end date and, only when the VIP is missing or expired, shows a
     * trial prompt. "total" is the user's video count from getOpenUserVideo; with testTotal 10 and
     * total 3 the prompt says 7 tries remain, and from total 10 upward it shows the expired
     * dialog, whose buttons finish this screen.
     */
    private void checkVipValidity(final int total) {
        Map<String, Object> headMap = new HashMap<>();
        headMap.put("Access-Ajax", 1);
        headMap.put("Access-Token", helper.getToken());
        HashMap map1 = new HashMap();

        // The body carries only the client time, as URL-encoded JSON under the "data" key.
        map1.put("time", System.currentTimeMillis());
        String str2 = new Gson().toJson(map1);

        try {
            String encode1 = URLEncoder.encode(str2, "UTF-8");
            // The encoded body is kept in a field and read back on the next line, so the request
            // always sends the latest value in encode11.
            this.encode11 = encode1;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HashMap<String, Object> body1 = new HashMap<>();
        body1.put("data", encode11);


        HttpHelp.getInstance().create(RemoApi.class)
                .vipDays(headMap, body1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String string = responseBody.string();
                            TSLog.i("会员",""+string);
                            JSONObject object = new JSONObject(string);
                            JSONObject meta1 = object.getJSONObject("meta");
                            boolean success1 = meta1.getBoolean("success");
                            if (success1) {
                                JSONObject data1 = object.getJSONObject("data");
                                //是否过期
                                //判断是否开通过VIP,是:判断有效期是否过期   否:弹出开通提示
                                mInvalidVip = false;
                                // A null vipEndDate counts the same as an expired one, so a user
                                // who never bought VIP gets the trial prompt.
                                if (data1.isNull("vipEndDate")) {
                                    mInvalidVip = true;
                                } else {
                                    long vipEndDate = data1.getLong("vipEndDate");
                                    // vipEndDate is compared with System.currentTimeMillis(), so
                                    // both are epoch milliseconds. An end date equal to now still
                                    // counts as valid.
                                    mInvalidVip = vipEndDate < System.currentTimeMillis() ? true : false;
                                }
                                boolean isBuy = data1.getBoolean("isBuy");
                                // When the VIP is valid nothing is shown and the screen stays as
                                // it is.
                                if (mInvalidVip) {
                                    if (total<testTotal){
                                        int testnumber=testTotal-total;
                                        showNormalDialog(""+testnumber);
                                    }else{
                                        showNormalDialog3();
                                    }
                                }
                            } else {
                                ToastUtil.showToast(ReadMessageActivity.this.context, meta1.getString("message"));
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Counts the current user's videos and hands the count to checkVipValidity. The query asks for
     * page 1 of 15, newest createDate first, filtered by userId. Only data.total in the reply is
     * used.
     */
    private void getOpenUserVideo() {
        Map<String, Object> headMap = new HashMap<>();
        headMap.put("Access-Ajax", 1);
        headMap.put("Access-Token", helper.getToken());

        //最外层
        Bean bean = new Bean();

        //.Limit
        Bean.LimitBean limitBean = new Bean.LimitBean();
        limitBean.setPn(1);
        limitBean.setPs(15);

        //Sort
        ArrayList<Bean.SortBean> sortBeanList = new ArrayList<>();
        Bean.SortBean sortBean = new Bean.SortBean();
        sortBean.setDir("desc");
        sortBean.setKey("createDate");
        sortBeanList.add(sortBean);

        //.Search
        ArrayList<SearchBean> searchBeanList = new ArrayList<>();
        SearchBean searchBean = new SearchBean();
        searchBean.setKey("userId");
        searchBean.setOp("eq");
        // This reads the user id that getUser_2 saves just before calling here, so that save must
        // come first.
        searchBean.setVal(helper.getUserID());
        searchBeanList.add(searchBean);

        bean.setSort(sortBeanList);
        bean.setSearch(searchBeanList);
        bean.setLimit(limitBean);
        String json = new Gson().toJson(bean);
        String encode = "";
        try {
            encode = URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Map<String, Object> params = new HashMap<>();
        params.put("data", encode);


        HttpHelp.getInstance().create(RemoApi.class)
                .getOpenUserVideo(headMap, params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String string = responseBody.string();
                            TSLog.i("会员",""+string);
                            JSONObject object = new JSONObject(string);
                            JSONObject meta1 = object.getJSONObject("meta");
                            boolean success1 = meta1.getBoolean("success");
                            if (success1) {
                                JSONObject data1 = object.getJSONObject("data");

                                //数据总量
                                int total = data1.getInt("total");
                                // The VIP check waits for this count, so the two requests always
                                // run one after the other.
                                checkVipValidity(total);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Loads the signed-in user and stores its id. A school expiry date in the past shows the
     * expired dialog. A school expiry date still in the future shows nothing. With no school
     * expiry date it goes on to the per-user video count and the VIP check.
     */
    private void getUser_2() {
        Map<String, Object> headMap = new HashMap<>();
        headMap.put("Access-Ajax", 1);
        headMap.put("Access-Token", helper.getToken());

        HttpHelp.getInstance().create(RemoApi.class)
                .userMe(headMap)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(this, null) {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String string = responseBody.string();
                            JSONObject object = new JSONObject(string);
                            JSONObject meta1 = object.getJSONObject("meta");
                            boolean success1 = meta1.getBoolean("success");
                            if (success1) {
                                JSONObject data1 = object.getJSONObject("data");
                                JSONObject adminUser = data1.getJSONObject("memberUser");
                                int id = adminUser.getInt("id");
                                // This must run before getOpenUserVideo, which searches by the
                                // saved id.
                                helper.saveUserID(id + "");
                                if (!data1.isNull("studentSchoolExpireDate")) {
                                    long studentSchoolExpireDate = data1.getLong("studentSchoolExpireDate");
                                    boolean invalidVip = (studentSchoolExpireDate < System.currentTimeMillis()) ? true : false;
                                    if (invalidVip) {
                                        //会员到期
                                        showNormalDialog2();
                                    }

                                }else {
                                    getOpenUserVideo();
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    private String encode11;
    private String encode10;

    /**
     * VIP提示框
     */
    public void showMemberOverdue(final Context context) {
        //用户未开通
        inflate = LayoutInflater.from(context).inflate(R.layout.item_member_overdue, null);
        Button bt_close = inflate.findViewById(R.id.bt_close);
        Button bt_buy = inflate.findViewById(R.id.bt_buy);
        //关闭
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dialog.dismiss();
            }
        });
        //去购买
        bt_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PublicWebview.class);
                // The type "app" and this relative url are the extras PublicWebview reads to open
                // the payment page. The other buy buttons pass the same values.
                intent.putExtra("type", "app");
                intent.putExtra("url", "pages/my/defray?systemsType=ANDROID");
                startActivity(intent);
                finish();
            }
        });

        // The shared dialog field is assigned here. The click handlers above read it only later,
        // once the dialog is showing.
        dialog = new Dialog(context, R.style.DialogCentre);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(inflate);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        int screenHeight = ScreenUtil.getScreenHeight(context);
        int screenWidth = ScreenUtil.getScreenWidth(context);
        attributes.gravity = Gravity.CENTER;
        // The dialog width is a fraction of the screen, here 70%, while the height wraps its
        // content.
        attributes.width = (int) (screenWidth * 0.7);
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        dialog.show();
    }

    /**
     * Trial prompt telling how many VIP reads are left. Closing only dismisses it, so the user can
     * keep reading. Buying opens the payment page without finishing this screen.
     */
    public void showNormalDialog(final String testNumber) {
        final Dialog dialog = new Dialog(context, R.style.DialogCentre);
        View view = LayoutInflater.from(context).inflate(R.layout.item_member_first, null);
        Button bt_close = view.findViewById(R.id.bt_close);
        Button bt_buy = view.findViewById(R.id.bt_buy);
        //关闭
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //去购买
        bt_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context, PublicWebview.class);
                intent.putExtra("type", "app");
                intent.putExtra("url", "pages/my/defray?systemsType=ANDROID");
                startActivity(intent);

            }
        });
        TextView title_id=view.findViewById(R.id.title_id);
        title_id.setText("您正在体验VIP阅读服务，还可体验"+testNumber+"次");

        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        int screenHeight = ScreenUtil.getScreenHeight(context);
        int screenWidth = ScreenUtil.getScreenWidth(context);
        attributes.gravity = Gravity.CENTER;
        attributes.width = (int) (screenWidth * 0.85);
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        dialog.show();
    }

    /**
     * Prompt for an expired school membership. Both buttons only dismiss it, and the screen stays
     * open.
     */
    public void showNormalDialog2() {
        final Dialog dialog = new Dialog(context, R.style.DialogCentre);
        View view = LayoutInflater.from(context).inflate(R.layout.item_member_first1, null);
        Button bt_close = view.findViewById(R.id.bt_close);
        Button bt_buy = view.findViewById(R.id.bt_buy);
        //关闭
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //去购买
        bt_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView title_id=view.findViewById(R.id.title_id);
        title_id.setText("您的VIP会员已到期");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        int screenHeight = ScreenUtil.getScreenHeight(context);
        int screenWidth = ScreenUtil.getScreenWidth(context);
        attributes.gravity = Gravity.CENTER;
        attributes.width = (int) (screenWidth * 0.85);
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        dialog.show();
    }

    /**
     * Prompt for an expired VIP after the trial is used up. Either button finishes this screen, so
     * reading cannot go on without paying.
     */
    public void showNormalDialog3() {
        final Dialog dialog = new Dialog(context, R.style.DialogCentre);
        View view = LayoutInflater.from(context).inflate(R.layout.item_member_first2, null);
        Button bt_close = view.findViewById(R.id.bt_close);
        Button bt_buy = view.findViewById(R.id.bt_buy);
        //关闭
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        //去购买
        bt_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context, PublicWebview.class);
                intent.putExtra("type", "app");
                intent.putExtra("url", "pages/my/defray?systemsType=ANDROID");
                startActivity(intent);
                finish();
            }
        });

        TextView title_id=view.findViewById(R.id.title_id);
        title_id.setText("您的VIP会员已到期");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        int screenHeight = ScreenUtil.getScreenHeight(context);
        int screenWidth = ScreenUtil.getScreenWidth(context);
        attributes.gravity = Gravity.CENTER;
        attributes.width = (int) (screenWidth * 0.85);
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        dialog.show();
    }

    /**
     * 用户是否开通vip提示开通
     */
    public void showIsBuyOverdue(final Context context) {
        inflate = LayoutInflater.from(context).inflate(R.layout.item_isbuy_overdue, null);
        ImageView img_buy = inflate.findViewById(R.id.img_isbuy);
        //去购买
        img_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context, PublicWebview.class);
                intent.putExtra("type", "app");
                intent.putExtra("url", "pages/my/defray?systemsType=ANDROID");
                startActivity(intent);
                finish();
            }
        });
        Button img_close = inflate.findViewById(R.id.img_close);
        //关闭
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        // Assigned before show(), so the handlers above find it set whenever they are clicked.
        dialog = new Dialog(context, R.style.DialogCentre);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(inflate);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * AlertDialog form of the trial prompt. Upgrading opens payment and finishes this screen, and
     * declining only closes the prompt.
     */
    private void showNormalDialog1(String testNumber) {
        AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(ReadMessageActivity.this, 5);
        normalDialog.setTitle("温馨提示");
        normalDialog.setCancelable(false);
        normalDialog.setMessage("您正在体验VIP阅读服务，还可体验" + testNumber + "次");
        normalDialog.setPositiveButton("立刻升级",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, PublicWebview.class);
                        intent.putExtra("type", "app");
                        intent.putExtra("url", "pages/my/defray?systemsType=ANDROID");
                        startActivity(intent);
                        finish();
                    }
                });
        normalDialog.setNegativeButton("暂不升级",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // 显示
        normalDialog.show();
    }
}
