/*
 * DiffUtil callback that compares two lists of TextBean by their getText() value, to work out
 * which rows of a list changed.
 */
package com.dramevo.literacyxxb.bean;

import android.os.Bundle;
import android.support.v7.util.DiffUtil;

import java.util.List;

public class DiffCallBack extends DiffUtil.Callback {

    private List<TextBean> mOldList, mNewList;

    public DiffCallBack(List<TextBean> oldList, List<TextBean> newList) {
        this.mOldList = oldList;
        this.mNewList = newList;
    }

    @Override
    public int getOldListSize() {
        // A null list counts as empty, so a null old or new list is treated as size 0.
        return mOldList != null ? mOldList.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return mNewList != null ? mNewList.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Items are matched only by equal text, so two entries with the same text count as the
        // same item.
        return mOldList.get(oldItemPosition).getText().equals(mNewList.get(newItemPosition).getText());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        TextBean oldBean = mOldList.get(oldItemPosition);
        TextBean newBean = mNewList.get(newItemPosition);
        if (!oldBean.getText().equals(newBean.getText())) {
            return false;//如果有内容不同，就返回false
        }
        return true;//默认两个data内容是相同的
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // Returns a Bundle holding the new text under key_content when the texts differ. For old
        // "山" and new "水" it gives key_content = "水"; otherwise it returns null.
        TextBean oldBean = mOldList.get(oldItemPosition);
        TextBean newBean = mNewList.get(newItemPosition);

        //如果有需要刷新的内容，返回bundle，否则返回null
        Bundle payload = new Bundle();
        if (!oldBean.getText().equals(newBean.getText())) {
            payload.putString("key_content", newBean.getText());
        }
        if (payload.size() == 0) {//如果没有变化
            return null;
        }
        return payload;
    }
}
