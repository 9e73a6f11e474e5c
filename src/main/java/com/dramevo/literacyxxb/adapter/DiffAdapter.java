/*
 * RecyclerView adapter that shows each TextBean's text in an item_text row. A full bind sets the
 * text. A bind with payloads reads only the first payload as a Bundle and refreshes the text when
 * the Bundle has the "key_content" key, so a caller that dispatches item changes with such a
 * Bundle updates rows without a full bind.
 */
package com.dramevo.literacyxxb.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.bean.TextBean;

import java.util.List;

public class DiffAdapter extends RecyclerView.Adapter<DiffAdapter.ViewHolder> {

    private Context mContext;
    private List<TextBean> mList;
    private LayoutInflater mInflater;

    public DiffAdapter(Context mContext, List<TextBean> list) {
        this.mContext = mContext;
        this.mList = list;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Only the reference is swapped; the caller must notify the adapter for the RecyclerView to
     * redraw.
     */
    public void setList(List<TextBean> list) {
        this.mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(mInflater.inflate(R.layout.item_text, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full bind; Bundle keys other than key_content are ignored.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            Bundle bundle = (Bundle) payloads.get(0);
            TextBean data = mList.get(position);
            for (String key : bundle.keySet()) {
                switch (key) {
                    case "key_content":
                        holder.tv_content.setText(data.getText());
                        break;
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final TextBean data = mList.get(position);
        holder.tv_content.setText(data.getText());

    }


    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return mList != null ? mList.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_content;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_content = (TextView) itemView.findViewById(R.id.tv_message);

        }
    }
}
