/*
 * Shows correction options as labels styled from each bean's selected flag. A selected label gets
 * white text on shape_organer; the others get shape_gray2 and a fixed text color. select marks the
 * tapped bean selected, clears the flag on the others and rebinds all rows.
 */
package com.dramevo.literacyxxb.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.galnovel.mylibrary.base.RecyclerViewAdapter;
import com.galnovel.mylibrary.base.ViewHolderHelper;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.bean.CorrecTionBean;

import java.util.HashMap;
import java.util.Map;

public class JiuCuoAdapter extends RecyclerViewAdapter<CorrecTionBean> {
    private Map<Integer, Boolean> map = new HashMap<>();
    private boolean onBind;
    private int checkedPosition = -1;


    public JiuCuoAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_correction);

    }

    @Override
    protected void fillData(ViewHolderHelper helper, int position, CorrecTionBean correcTionBean) {
        helper.setText(R.id.rb_correc, correcTionBean.getInfo());
        TextView textView = helper.getTextView(R.id.rb_correc);

        if (correcTionBean.isSelected()) {
            textView.setTextColor(mContext.getResources().getColor(R.color.white));
            textView.setBackground(mContext.getResources().getDrawable(R.drawable.shape_organer));
        } else {
            textView.setBackground(mContext.getResources().getDrawable(R.drawable.shape_gray2));
            textView.setTextColor(Color.parseColor("#8E8B80"));
        }

    }

    /**
     * If the position is already selected, the other beans are left as they are; the list is
     * rebound either way.
     */
    public void select(int position) {

        if (!getData().get(position).isSelected()) {
            getData().get(position).setSelected(true);
            for (int i = 0; i < getData().size(); i++) {
                if (i != position) {
                    getData().get(i).setSelected(false);
                }
            }
        }
        notifyDataSetChanged();
    }

}
