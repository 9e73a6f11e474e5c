/*
 * Base for screens that builds the window in code: a title bar above a LoadingLayout that holds
 * the subclass's layout. onCreate then runs initView, setListener and getData in that order.
 */
package com.galnovel.mylibrary.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galnovel.mylibrary.widget.LoadingLayout;
import com.galnovel.mylibrary.widget.TitleBar;

/**
 * 页面基类。布局在代码里创建：竖直的 LinearLayout，上面是标题栏，下面是 LoadingLayout，
 * getContentView() 的布局加载到 LoadingLayout 里。然后依次调用 initView、setListener、getData。
 * Lifecycle methods are left alone, so subclasses may override them as protected or public.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Context context;
    protected TitleBar titleBar;
    protected LoadingLayout loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        titleBar = new TitleBar(this);
        // 48 dp rounded to the nearest pixel: density 1.33 gives 63.84 + 0.5, which casts to 64.
        int titleHeight = (int) (48 * getResources().getDisplayMetrics().density + 0.5f);
        root.addView(titleBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, titleHeight));
        // 默认点返回关闭页面，子类可以重新设置
        titleBar.setLeftImageClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadingLayout = new LoadingLayout(this);
        // Height 0 with weight 1 lets the content fill whatever space the title bar leaves.
        root.addView(loadingLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LayoutInflater.from(this).inflate(getContentView(), loadingLayout, true);

        setContentView(root);
        // titleBar, loadingLayout and context are all set before initView runs, so subclasses may
        // use them there.
        context = this;

        initView();
        setListener();
        getData();
    }

    /**
     * 页面布局 id
     */
    public abstract int getContentView();

    public abstract void initView();

    public void setListener() {
    }

    public abstract void getData();

    /**
     * 隐藏标题栏（H5 页面自己画标题）
     */
    public void hideTitleBar() {
        // Works only after onCreate has created titleBar.
        titleBar.setVisibility(View.GONE);
    }
}
