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
 * setList has to be called before the list is shown, because getCount reads Book without a null
 * check.
 */
public class ListAdapter extends BaseAdapter {
    CorrecTionBean book;
    Context context;
    LayoutInflater mInflater;
    List<CorrecTionBean> Book;
    ViewHolder holder;

    public ListAdapter(Context context) {
        this.context = context;
        mInflater = (LayoutInflater.from(context));
    }

    public void setList(List<CorrecTionBean> list) {
        Book = list;
    }

    public void select(int position) {

        if (!Book.get(position).isSelected()) {
            Book.get(position).setSelected(true);
            for (int i = 0; i < Book.size(); i++) {
                if (i != position) {
                    Book.get(i).setSelected(false);
                }
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return Book.size();
    }

    @Override
    public Object getItem(int position) {
        return Book.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_correction, null);
            holder.radioBtn = (CheckBox) convertView.findViewById(R.id.rb_correc);
            // The box is not clickable, so taps go to the list row and selection changes go
            // through select.
            holder.radioBtn.setClickable(false);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        book = (CorrecTionBean) getItem(position);
        holder.radioBtn.setText(book.getInfo());
        holder.radioBtn.setChecked(book.isSelected());

        return convertView;
    }

    class ViewHolder {
        CheckBox radioBtn;
    }

}
