/*
 * Adapter for lists in which every item uses one layout. Each item view gets an ItemViewHolder
 * with a ViewHolderHelper. onBindViewHolder passes that helper, the position and the model from
 * mData to the subclass's fillData. A click listener, set once per view, reports taps to
 * mOnRVItemClickListener.
 */
package com.galnovel.mylibrary.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 单一条目布局的 RecyclerView 适配器。子类只实现 fillData 填充一个条目。
 */
public abstract class RecyclerViewAdapter<M> extends RecyclerView.Adapter<RecyclerViewAdapter.ItemViewHolder> {

    protected Context mContext;
    protected RecyclerView mRecyclerView;
    protected final int mItemLayoutId;
    /**
     * Starts empty so that getItemCount works before any data is set.
     */
    protected List<M> mData = new ArrayList<>();
    protected OnRVItemClickListener mOnRVItemClickListener;

    public RecyclerViewAdapter(RecyclerView recyclerView, int itemLayoutId) {
        mRecyclerView = recyclerView;
        mContext = recyclerView.getContext();
        mItemLayoutId = itemLayoutId;
    }

    /**
     * 填充一个条目
     */
    protected abstract void fillData(ViewHolderHelper helper, int position, M model);

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent without attaching gives the item the RecyclerView's layout
        // params.
        View itemView = LayoutInflater.from(mContext).inflate(mItemLayoutId, parent, false);
        final ItemViewHolder holder = new ItemViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so an item that moved after binding reports
                // where it is now. NO_POSITION during a pending change is ignored.
                int position = holder.getAdapterPosition();
                if (mOnRVItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    // Reports mRecyclerView as the parent, not the group passed to
                    // onCreateViewHolder.
                    mOnRVItemClickListener.onRVItemClick(mRecyclerView, v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        fillData(holder.helper, position, getItem(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public M getItem(int position) {
        return mData.get(position);
    }

    public List<M> getData() {
        return mData;
    }

    /**
     * 替换数据并刷新。Keeps the caller's list itself, not a copy.
     */
    public void setData(List<M> data) {
        if (data != null) {
            mData = data;
        } else {
            mData = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    /**
     * 在末尾追加数据并刷新
     */
    public void addMoreData(List<M> data) {
        if (data != null && !data.isEmpty()) {
            int start = mData.size();
            mData.addAll(data);
            // Example: with 10 items, adding 5 announces an insert of 5 at position 10 instead of
            // redrawing the whole list. Null or empty input does nothing.
            notifyItemRangeInserted(start, data.size());
        }
    }

    public void setOnRVItemClickListener(OnRVItemClickListener onRVItemClickListener) {
        mOnRVItemClickListener = onRVItemClickListener;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        final ViewHolderHelper helper;

        ItemViewHolder(View itemView) {
            super(itemView);
            // The helper is made once per item view, so its view cache lives as long as the
            // holder.
            helper = new ViewHolderHelper(itemView);
        }
    }
}
