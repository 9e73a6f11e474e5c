package com.galnovel.mylibrary.base;

import android.app.Dialog;
import android.content.Context;

import rx.Subscriber;

/**
 * 网络请求的公共 Subscriber。onNext / onError 由调用处实现；onCompleted 关掉加载框（如果有）。
 * Every caller passes null for the dialog.
 */
public abstract class BaseSubscriber<T> extends Subscriber<T> {

    protected Context context;
    private Dialog dialog;

    public BaseSubscriber(Context context, Dialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onCompleted() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
