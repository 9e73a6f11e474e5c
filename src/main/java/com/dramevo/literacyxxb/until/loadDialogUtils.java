/*
 * Builds a loading dialog entirely in code, a spinner over an optional line of text on a rounded
 * panel, and closes it from any thread. createLoadingDialog only builds the dialog and the caller
 * shows it. closeDialog later moves to the main thread, where dismiss first checks that the dialog
 * is still showing.
 */
package com.dramevo.literacyxxb.until;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：转圈加一行提示文字，界面用代码搭建。
 */
public class loadDialogUtils {

    /**
     * 创建加载对话框（未 show）。点外面不会关闭，返回键可以关闭。
     *
     * @param msg 提示文字；为空时只显示转圈
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are given in dp and turned into pixels with the display density; for example, 20
        // dp is 40 px at density 2.
        int padding = (int) (20 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        // A short or absent message cannot shrink the panel below 120 dp wide.
        layout.setMinimumWidth((int) (120 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#CC000000"));
        background.setCornerRadius(10 * density);
        layout.setBackground(background);

        ProgressBar progressBar = new ProgressBar(context);
        layout.addView(progressBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView tipText = new TextView(context);
        tipText.setTextColor(Color.WHITE);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tipText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = (int) (10 * density);
        if (TextUtils.isEmpty(msg)) {
            // GONE rather than INVISIBLE, so the empty text and its top margin take no room and
            // the spinner stays centred.
            tipText.setVisibility(TextView.GONE);
        } else {
            tipText.setText(msg);
        }
        layout.addView(tipText, textParams);

        Dialog loadingDialog = new Dialog(context);
        // Android requires this call before setContentView, otherwise it throws.
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        Window window = loadingDialog.getWindow();
        if (window != null) {
            // The transparent window background leaves only the rounded panel visible, without the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
        return loadingDialog;
    }

    /**
     * 关闭加载对话框。可以在子线程调用，会切到主线程关闭。
     */
    public static void closeDialog(final Dialog dialog) {
        if (dialog == null) {
            return;
        }
        // On the main thread the dialog is dismissed at once; otherwise a Handler posts the
        // dismissal to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dismiss(dialog);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dismiss(dialog);
                }
            });
        }
    }

    private static void dismiss(Dialog dialog) {
        // Skipping a dialog that is not showing makes repeated closeDialog calls harmless.
        if (!dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // 所在的 Activity 已经销毁，窗口已不在
            e.printStackTrace();
        }
    }
}
