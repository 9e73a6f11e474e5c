/*
 * Looks up the child views of one item view by id and caches them in a SparseArray, so binding the
 * same holder again skips findViewById.
 */
package com.galnovel.mylibrary.base;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 条目控件查找助手：按 id 查找一次后缓存。
 */
public class ViewHolderHelper {

    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;

    ViewHolderHelper(View convertView) {
        mConvertView = convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        // A lookup that finds nothing stores null, so the view is searched for again next time.
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked; asking for the wrong type fails with a ClassCastException at the
        // caller.
        return (T) view;
    }

    public TextView getTextView(int viewId) {
        return getView(viewId);
    }

    public ImageView getImageView(int viewId) {
        return getView(viewId);
    }

    public ViewHolderHelper setText(int viewId, CharSequence text) {
        TextView textView = getView(viewId);
        textView.setText(text);
        // Returns this so that setText calls can be chained.
        return this;
    }
}
