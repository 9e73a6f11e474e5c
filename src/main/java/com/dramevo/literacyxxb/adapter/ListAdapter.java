/*
 * ListView adapter over correction beans that draws each one as a checkbox whose checked state
 * mirrors the bean's selected flag. getView reuses rows through a ViewHolder kept in the row's
 * tag. select applies the single choice on the beans and redraws through notifyDataSetChanged.
 */
package com.dramevo.literacyxxb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.bean.CorrecTionBean;

import java.util.List;

/**
 * setList has to be called before the list is shown, because getCount reads corrections without a
 * null check.
 */
public class ListAdapter extends BaseAdapter {
    /**
     * holder and correction are overwritten on each getView call, so they only hold meaning during
     * that call.
     */
    CorrecTionBean correction;
    Context context;
    LayoutInflater mInflater;
    List<CorrecTionBean> corrections;
    ViewHolder holder;

    public ListAdapter(Context context) {
        this.context = context;
        mInflater = (LayoutInflater.from(context));
    }

    public void setList(List<CorrecTionBean> list) {
        corrections = list;
    }

    public void select(int position) {

        // If the position is already selected, the other beans keep their flags; the list redraws
        // either way.
        if (!corrections.get(position).isSelected()) {
            corrections.get(position).setSelected(true);
            for (int i = 0; i < corrections.size(); i++) {
                if (i != position) {
                    corrections.get(i).setSelected(false);
                }
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return corrections.size();
    }

    @Override
    public Object getItem(int position) {
        return corrections.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row IDs are positions, so an item's ID changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row stores its holder in the tag, and a recycled row gets it back without another
        // findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_correction, null);
            holder.radioBtn = (CheckBox) convertView.findViewById(R.id.rb_correc);
            // The checkbox takes no clicks itself, so its checked state changes only through the
            // bean's selected flag on the next getView.
            holder.radioBtn.setClickable(false);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        correction = (CorrecTionBean) getItem(position);
        holder.radioBtn.setText(correction.getInfo());
        holder.radioBtn.setChecked(correction.isSelected());

        return convertView;
    }

    class ViewHolder {
        CheckBox radioBtn;
    }

}
