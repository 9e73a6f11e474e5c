package com.galnovel.mylibrary.base;

import android.view.View;
import android.view.ViewGroup;

/**
 * RecyclerView 的条目点击。parent is the RecyclerView the adapter was made for.
 */
public interface OnRVItemClickListener {

    /**
     * position is the adapter position at click time and is never NO_POSITION.
     */
    void onRVItemClick(ViewGroup parent, View itemView, int position);
}
