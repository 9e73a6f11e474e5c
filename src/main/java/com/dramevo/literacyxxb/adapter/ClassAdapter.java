/*
 * Shows each ClassBean's name in the tv_name view of the item_class row given to the base adapter.
 */
package com.dramevo.literacyxxb.adapter;

import android.support.v7.widget.RecyclerView;

import com.galnovel.mylibrary.base.RecyclerViewAdapter;
import com.galnovel.mylibrary.base.ViewHolderHelper;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.bean.ClassBean;

public class ClassAdapter extends RecyclerViewAdapter<ClassBean> {

    public ClassAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_class);
    }

    @Override
    protected void fillData(ViewHolderHelper helper, int position, ClassBean classBean) {

        helper.setText(R.id.tv_name, classBean.getName());

    }
}
