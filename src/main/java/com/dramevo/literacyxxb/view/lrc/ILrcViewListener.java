/*
 * Callback interface through which LrcView reports the row a finished drag settled on.
 */
package com.dramevo.literacyxxb.view.lrc;

import com.dramevo.literacyxxb.view.lrc.impl.LrcRow;

/**
 * 歌词拖动回调：用户拖到了第 position 行
 */
public interface ILrcViewListener {
    void onLrcSought(int position, LrcRow row);
}
