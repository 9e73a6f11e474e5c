/*
 * Shows the students of one class in a four-column grid, and lets a teacher pull to refresh, load
 * further pages of twenty, switch class from a bottom dialog, or tap a student to sign in as that
 * student. initView reads the class id, access token, class name and teacher id from the launching
 * Intent. It then starts the class-list and first student-page requests and wires the grid
 * adapter. Every request sends the Access-Ajax and Access-Token headers plus a form field "data"
 * holding URL-encoded JSON; it runs on the io scheduler, delivers on the main thread and checks
 * meta.success before reading data. The page field is shared by refresh, load-more and class
 * change, and classBeans is filled by classInfo and later handed to the dialog's adapter.
 */
package com.dramevo.literacyxxb.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.canyinghao.canrefresh.classic.ClassicRefreshView;
import com.google.gson.Gson;
import com.galnovel.mylibrary.base.BaseActivity;
import com.galnovel.mylibrary.base.BaseSubscriber;
import com.galnovel.mylibrary.base.OnRVItemClickListener;
import com.galnovel.mylibrary.http.HttpHelp;
import com.galnovel.mylibrary.util.DensityUtil;
import com.galnovel.mylibrary.util.LogUtil;
import com.galnovel.mylibrary.util.ToastUtil;
import com.galnovel.mylibrary.widget.LoadingLayout;
import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.adapter.ClassAdapter;
import com.dramevo.literacyxxb.adapter.StudentsAdapter;
import com.dramevo.literacyxxb.bean.Bean;
import com.dramevo.literacyxxb.bean.ClassBean;
import com.dramevo.literacyxxb.bean.ErrorsBean;
import com.dramevo.literacyxxb.bean.SearchBean;
import com.dramevo.literacyxxb.bean.StudentBean;
import com.dramevo.literacyxxb.http.RemoApi;
import com.dramevo.literacyxxb.until.ScreenUtils;
import com.dramevo.literacyxxb.webview.BaseWebview;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Serves as the refresh layout's refresh and load-more listener and as the click listener for the
 * class-name label.
 */
public class StudentsActivity extends BaseActivity implements CanRefreshLayout.OnLoadMoreListener, CanRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * These view fields are assigned by StudentsActivity_ViewBinding when ButterKnife.bind runs in
     * initView, so they must stay non-private and are null until that call.
     */
    RecyclerView rlvAttentionMy;
    /**
     * ll is the empty-state view and scrollView the list container; after a first-page reply,
     * getStudents makes exactly one of them visible.
     */
    LinearLayout ll;
    LinearLayout scrollView;
    ClassicRefreshView canRefreshHeader;
    ClassicRefreshView canRefreshFooter;
    CanRefreshLayout refresh;
    TextView tvClassName;
    private StudentsAdapter studentsAdapter;
    private ClassAdapter classAdapter;
    /**
     * Page number sent as limit.pn, starting at 1; onRefresh and a successful class change reset
     * it to 1, and onLoadMore increments it.
     */
    private int page = 1;
    /**
     * Intent values plus scratch fields: encodedData is written by both loginStu and classInfo
     * just before each builds its form, and babyName is overwritten for each row while a student
     * page is parsed.
     */
    private String teacherId, classId, token, encodedData, encodedClass, name, babyName, encodedStudents;
    private ArrayList<StudentBean> studentBeans;
    /**
     * Replaced by a new empty list in classInfo and filled by its reply; showSelectClass hands
     * this same list to the dialog adapter, so the picker is empty if opened before that reply
     * arrives.
     */
    private ArrayList<ClassBean> classBeans;

    /**
     * Root view of the most recently built class dialog; each showSelectClass call replaces it.
     */
    private View inflate;
    /**
     * Stores the student and teacher tokens returned by loginStu.
     */
    private PreferencesHelper helper;


    /**
     * Called by BaseActivity to set up the screen; ButterKnife.bind must come before any use of
     * the refresh layout, header, footer, label or grid fields.
     */
    @Override
    public void initView() {
        loadingLayout.setStatus(LoadingLayout.SUCCESS);
        ButterKnife.bind(this);

        helper = new PreferencesHelper(this);
        //1.初始化
        //加载更多视图（尾部）的最大高度(刷新视图的最大高度头部的设置和尾部一样)
        refresh.setMaxFooterHeight(DensityUtil.dp2px(this, 150));
        //如果一个页面有两个RefreshLayout嵌套，可以设置内层的是否响应滚动事件，例如：viewpager嵌套RecyclerView并且RecyclerView监听了滚动事件的情况（responseLoadMore，responseRefresh属于deform皮肤）
        refresh.setStyle(CanRefreshLayout.CLASSIC, CanRefreshLayout.CLASSIC);
        //2.设置加载更多或刷新的监听
        refresh.setOnLoadMoreListener(this);
        refresh.setOnRefreshListener(this);
        //设置各个视图的文本内容
        canRefreshHeader.setPullStr("下拉刷新");
        canRefreshHeader.setReleaseStr("松开刷新");
        canRefreshHeader.setRefreshingStr("加载中");
        canRefreshHeader.setCompleteStr("刷新成功");

        canRefreshFooter.setPullStr("上拉加载更多");
        canRefreshFooter.setReleaseStr("松开加载");
        canRefreshFooter.setRefreshingStr("加载中");
        canRefreshFooter.setCompleteStr("加载成功");


        // classId, token, name and teacherId from the launching Intent feed every later request; a
        // missing extra leaves its field null.
        Intent intent = getIntent();
        intent.getStringExtra("type");
        classId = intent.getStringExtra("classId");
        token = intent.getStringExtra("token");
        name = intent.getStringExtra("name");
        teacherId = intent.getStringExtra("teacherId");

        titleBar.setTitleText("学生列表");
        tvClassName.setText(name);
        // Tapping the class name reaches onClick, which opens the class picker.
        tvClassName.setOnClickListener(this);
        titleBar.setLeftImageClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.setRightTextRes("退出");
        titleBar.getTvRight().setTextColor(getResources().getColor(R.color.orange_1a));
        // The right action opens the web view at its index page in student mode and finishes this
        // screen, so Back does not return here.
        titleBar.setRightTextClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StudentsActivity.this, BaseWebview.class);
                intent.putExtra("parameter", "pages/index/index");
                intent.putExtra("type", "student");
                startActivity(intent);
                finish();
            }
        });

        // Both requests start before studentsAdapter is assigned; their replies are posted to the
        // main thread, so they run only after initView has returned and the adapter exists.
        classInfo(token, teacherId);
        getStudents(token, classId, page);
        studentsAdapter = new StudentsAdapter(rlvAttentionMy); // data初始化
        // Four students per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);

        rlvAttentionMy.setLayoutManager(layoutManager);
        rlvAttentionMy.setAdapter(studentsAdapter);
        // Tapping a student signs in as that student through loginStu, using the teacher's token.
        studentsAdapter.setOnRVItemClickListener(new OnRVItemClickListener() {
            @Override
            public void onRVItemClick(ViewGroup parent, View v, int position) {
                String studentId = studentsAdapter.getItem(position).getId();
                loginStu(token, studentId);
            }
        });
    }

    @Override
    public int getContentView() {
        return R.layout.activity_students;
    }

    /**
     * Requests one page of a class's students and, on the main thread, either replaces the grid
     * data (page 1) or appends to it (later pages). The JSON body is
     * {search:[{key:"classId",op:"eq",val:classId}], sort:[], limit:{ps:20,pn:page}}; for example,
     * page 3 sends ps 20 and pn 3. The page argument is captured as final, so the reply is handled
     * according to the page it asked for, not the field's current value.
     */
    private void getStudents(final String token, String classId, final int page) {
        refresh.loadMoreComplete();
        //加载完成以后需要调用，否则进度动画不会消失
        refresh.refreshComplete();

        // A fresh list per call, so an appended page holds only that page's items, even when a
        // second call is made before the first reply arrives.
        final ArrayList<StudentBean> studentBeans = new ArrayList<>();
        HashMap<String, Object> head = new HashMap<>();
        head.put("Access-Ajax", 1);
        head.put("Access-Token", token);
        HashMap<String, Object> map = new HashMap<>();
        ArrayList<SearchBean> searchBeen = new ArrayList<>();
        ArrayList<Integer> sortBeen = new ArrayList<>();
        SearchBean searchBean = new SearchBean();
        searchBean.setKey("classId");
        searchBean.setOp("eq");
        searchBean.setVal(classId);
        searchBeen.add(searchBean);
        Bean.LimitBean limitBean = new Bean.LimitBean();

        // ps is the page size, 20 rows; pn is this call's page argument.
        limitBean.setPs(20);
        limitBean.setPn(page);
        map.put("search", searchBeen);
        map.put("sort", sortBeen);
        map.put("limit", limitBean);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(map);
        Log.e("学生列表", jsonStr);
        try {
            // UTF-8 is always supported by Java, so this catch does not run in practice.
            encodedStudents = URLEncoder.encode(jsonStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, Object> formMap = new HashMap<>();
        formMap.put("data", encodedStudents);

        // syudents is the RemoApi method as named there; subscribeOn runs the call on the io
        // scheduler and observeOn puts onNext on the main thread, which the view updates below
        // require.
        HttpHelp.getInstance().create(RemoApi.class)
                .syudents(head, formMap)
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
                            // string() reads the whole body; an IOException here skips all
                            // parsing.
                            String strings = responseBody.string();
                            Log.e("学生列表", strings);
                            try {
                                JSONObject object = new JSONObject(strings);

                                // Replies carry meta.success and meta.message; when success is
                                // false, only the message is shown as a toast.
                                JSONObject result = object.getJSONObject("meta");
                                boolean success = result.getBoolean("success");
                                if (success) {
                                    JSONObject data = object.getJSONObject("data");
                                    JSONArray list = data.getJSONArray("list");

                                    // Only a first-page reply chooses between the empty view and
                                    // the list container; later pages never hide the list, even
                                    // when they come back empty.
                                    if (page == 1) {
                                        if (list.length() == 0) {
                                            ll.setVisibility(View.VISIBLE);
                                            scrollView.setVisibility(View.GONE);
                                        } else {
                                            ll.setVisibility(View.GONE);
                                            scrollView.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    if (list.length() > 0) {
                                        for (int i = 0; i < list.length(); i++) {
                                            JSONObject jsonObject = list.getJSONObject(i);
                                            StudentBean studentBean = new StudentBean();
                                            // isNull is true for both a JSON null and an absent
                                            // key, and either case becomes an empty name. id and
                                            // photo are read with getString, so a row missing
                                            // either key throws JSONException and nothing from
                                            // this page reaches the adapter.
                                            if (jsonObject.isNull("babyName")) {
                                                babyName = "";
                                            } else {
                                                babyName = jsonObject.getString("babyName");
                                            }

                                            String id = jsonObject.getString("id");
                                            String photo = jsonObject.getString("photo");

                                            studentBean.setBabyName(babyName);
                                            studentBean.setId(id);
                                            studentBean.setPhoto(photo);
                                            studentBeans.add(studentBean);
                                        }
                                    }

                                    // This reads the page this request asked for, so a later
                                    // page that answers after a refresh is still appended.
                                    if (page == 1) {
                                        studentsAdapter.setData(studentBeans);
                                    } else {
                                        // An empty later page adds nothing, so paging past the
                                        // last student leaves the grid as it was.
                                        if (list.length() > 0) {
                                            studentsAdapter.addMoreData(studentBeans);
                                        }
                                    }
                                } else {
                                    String message = result.getString("message");
                                    ToastUtil.showToast(context, message);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Exchanges the teacher session for a student session by posting {studentId}. On success it
     * saves data.token as the student token and data.teacherO as the teacher token, then opens the
     * web view in mode "seven" with the new token and finishes this screen.
     */
    private void loginStu(String token, final String studentId) {
        HashMap<String, Object> head = new HashMap<>();
        head.put("Access-Ajax", 1);
        head.put("Access-Token", token);

        HashMap<String, Object> map = new HashMap<>();
        map.put("studentId", studentId);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(map);
        try {
            encodedData = URLEncoder.encode(jsonStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, Object> formMap = new HashMap<>();
        formMap.put("data", encodedData);

        HttpHelp.getInstance().create(RemoApi.class)
                .loginStu(head, formMap)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(this, null) {

                    @Override
                    public void onCompleted() {
                    }

                    // Only HTTP error responses are reported: the error body is parsed as
                    // ErrorsBean and its meta.message is toasted. Other errors are ignored, and a
                    // failure while reading or parsing the body is printed.
                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof HttpException) {
                            HttpException exception = (HttpException) e;
                            try {
                                String errorBody = exception.response().errorBody().string();
                                LogUtil.d("onError  errorBody  " + errorBody);
                                ErrorsBean errorsBean = new Gson().fromJson(errorBody, ErrorsBean.class);
                                if (errorsBean != null) {
                                    String message = errorsBean.getMeta().getMessage();
                                    ToastUtil.showToast(context, message);
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String string = responseBody.string();
                            JSONObject jsonObject = new JSONObject(string);
                            JSONObject result = jsonObject.getJSONObject("meta");
                            boolean success = result.getBoolean("success");
                            if (success) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                // This local token shadows the parameter; it holds the student
                                // token from the reply, and it is both saved and passed to the web
                                // view.
                                String token = data.getString("token");
                                helper.saveToken(token);
                                String teacherToken = data.getString("teacherO");
                                helper.saveTeacherToken(teacherToken);
                                Intent intent = new Intent(StudentsActivity.this, BaseWebview.class);
                                intent.putExtra("type", "seven");
                                intent.putExtra("token", token);
                                startActivity(intent);
                                finish();
                            } else {
                                String message = result.getString("message");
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
     * Asks for the first page of 50 classes belonging to teacher uid and fills classBeans for the
     * picker. The list is replaced before the request, so a repeated call does not keep earlier
     * entries.
     */
    private void classInfo(String accessToken, String uid) {
        classBeans = new ArrayList<>();
        HashMap<String, Object> head = new HashMap<>();
        head.put("Access-Ajax", 1);
        head.put("Access-Token", accessToken);

        Bean.LimitBean limitBean = new Bean.LimitBean();
        limitBean.setPs(50);
        limitBean.setPn(1);

        HashMap<String, Object> map = new HashMap<>();
        map.put("teacherId", uid); // 用户Id
        map.put("limit", limitBean);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(map);
        try {
            encodedData = URLEncoder.encode(jsonStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, Object> formMap = new HashMap<>();
        formMap.put("data", encodedData);

        HttpHelp.getInstance().create(RemoApi.class)
                .classInfo(head, formMap)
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
                            String strings = responseBody.string();
                            Log.e("classInfo", strings);
                            try {
                                JSONObject object = new JSONObject(strings);

                                JSONObject result = object.getJSONObject("meta");
                                boolean success = result.getBoolean("success");
                                if (success) {
                                    JSONObject data = object.getJSONObject("data");
                                    JSONArray list = data.getJSONArray("list");

                                    // Each class needs both name and id; a missing key throws
                                    // JSONException and stops the loop, leaving the classes added
                                    // so far in classBeans.
                                    for (int i = 0; i < list.length(); i++) {
                                        JSONObject jsonObject = list.getJSONObject(i);
                                        ClassBean classBean = new ClassBean();
                                        String className = jsonObject.getString("name");
                                        String id = jsonObject.getString("id");

                                        classBean.setId(id);
                                        classBean.setName(className);
                                        classBeans.add(classBean);
                                    }

                                    Log.e("classBeans", "" + classBeans.size());
                                } else {
                                    String message = result.getString("message");
                                    ToastUtil.showToast(context, message);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Asks the server to make classId the current class. Only after a successful reply does it
     * update the label, the classId field and page, reload page 1 and close the dialog; on failure
     * the dialog stays open and a toast shows the message.
     */
    private void changeClass(String token, final String classId, final Dialog dialog, final String name) {
        HashMap<String, Object> head = new HashMap<>();
        head.put("Access-Ajax", 1);
        head.put("Access-Token", token);

        HashMap<String, Object> map = new HashMap<>();
        map.put("classId", classId);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(map);
        try {
            encodedClass = URLEncoder.encode(jsonStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, Object> formMap = new HashMap<>();
        formMap.put("data", encodedClass);

        HttpHelp.getInstance().create(RemoApi.class)
                .changeClass(head, formMap)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(context, null) {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof HttpException) {
                            HttpException exception = (HttpException) e;
                            try {
                                String errorBody = exception.response().errorBody().string();
                                LogUtil.d("onError  errorBody  " + errorBody);
                                ErrorsBean errorsBean = new Gson().fromJson(errorBody, ErrorsBean.class);
                                if (errorsBean != null) {
                                    String message = errorsBean.getMeta().getMessage();
                                    ToastUtil.showToast(context, message);
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String string = responseBody.string();
                            JSONObject jsonObject = new JSONObject(string);
                            JSONObject result = jsonObject.getJSONObject("meta");
                            boolean success = result.getBoolean("success");
                            if (success) {
                                tvClassName.setText(name);
                                // Resetting page is required: getStudents replaces the list only
                                // for page 1, so without it the new class's students would be
                                // added to the old list.
                                page = 1;
                                // The field classId follows the pick, so a later refresh or
                                // load-more asks for the new class.
                                StudentsActivity.this.classId = classId;
                                // The classId parameter passed here now equals the field, and the
                                // token is the teacher's token captured by showSelectClass.
                                getStudents(token, classId, page);
                                dialog.dismiss();
                            } else {
                                String message = result.getString("message");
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

    @Override
    public void getData() {
    }

    /**
     * Increments page and requests it; the rows are appended when the reply reaches getStudents.
     */
    @Override
    public void onLoadMore() {
        page++;
        getStudents(token, classId, page);
        studentsAdapter.notifyDataSetChanged();
    }

    /**
     * Restarts at page 1, whose reply replaces the grid data instead of appending to it.
     */
    @Override
    public void onRefresh() {
        page = 1;
        getStudents(token, classId, page);
        studentsAdapter.notifyDataSetChanged();
    }

    /**
     * Only the class-name label is handled; clicks on other ids do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_classname:
                showSelectClass();
                break;
        }

    }

    /**
     * Builds a new bottom dialog on each call, with a vertical list backed by classBeans. Choosing
     * an entry passes the dialog to changeClass, which dismisses it only after the switch
     * succeeds; the close area dismisses it at once.
     */
    public void showSelectClass() {
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyles);
        dialog.setCanceledOnTouchOutside(true);
        inflate = LayoutInflater.from(this).inflate(R.layout.dialog_sex, null);
        RecyclerView rlvClass = inflate.findViewById(R.id.rlv_class);
        classAdapter = new ClassAdapter(rlvClass);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rlvClass.setAdapter(classAdapter);
        rlvClass.setLayoutManager(manager);
        classAdapter.setData(classBeans);

        RelativeLayout ll_close = (RelativeLayout) inflate.findViewById(R.id.ll_close);
        ll_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        classAdapter.setOnRVItemClickListener(new OnRVItemClickListener() {
            @Override
            public void onRVItemClick(ViewGroup parent, View v, int position) {
                String classId = classAdapter.getItem(position).getId();
                String name = classAdapter.getItem(position).getName();
                changeClass(token, classId, dialog, name);
            }
        });

        dialog.setContentView(inflate);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        // Height is three fifths of the screen width, computed in integer arithmetic with the
        // division first: a width of 1080 gives 1080 / 5 = 216, then 216 * 3 = 648 px, and a width
        // of 1084 also gives 648 because the remainder is dropped.
        lp.height = ScreenUtils.getScreenWidth(this) / 5 * 3;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

}
