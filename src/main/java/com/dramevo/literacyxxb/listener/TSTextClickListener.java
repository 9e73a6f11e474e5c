package com.dramevo.literacyxxb.listener;

import android.view.View;

/**
 * 文字格子点击回调，播放数据放在 view 的 tag 里
 */
public interface TSTextClickListener {
    /**
     * The data to play comes from v.getTag(), not from arguments.
     */
    void onClick(View v);
}
