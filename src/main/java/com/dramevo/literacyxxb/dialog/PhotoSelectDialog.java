/*
 * Shows a dialog offering two photo-source options and reports the tapped one to a
 * TSDLGClickListener as an int: first_tx sends 1 and second_tx sends 0. A tap closes the dialog
 * only when a listener is set. The dialog can be cancelled by touching outside it and uses the
 * dialoganim window animation.
 */
package com.dramevo.literacyxxb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.listener.TSDLGClickListener;

/**
 * 选择图片dialog
 */
public class PhotoSelectDialog extends Dialog {
    /**
     * Set after construction through setTSDLGClickListener. While it is null, both options ignore
     * taps and the dialog stays open.
     */
    private TSDLGClickListener listener;
    private Context mContext;

    public PhotoSelectDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_select_photo);
        mContext = context;
        initView();
    }

    private void initView() {
        this.findViewById(R.id.first_tx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v, 1);
                    dismiss();
                }
            }
        });
        this.findViewById(R.id.second_tx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v, 0);
                    dismiss();
                }
            }
        });
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        getWindow().setWindowAnimations(R.style.dialoganim);
    }

    public void setTSDLGClickListener(TSDLGClickListener listener) {
        this.listener = listener;
    }
}
