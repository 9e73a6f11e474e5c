/*
 * Single callback; which gives the index of the option that was chosen.
 */
package com.dramevo.literacyxxb.listener;

import android.view.View;

/**
 * 对话框选项点击回调，which 表示点了哪一项
 */
public interface TSDLGClickListener {
    void onClick(View v, int which);
}
