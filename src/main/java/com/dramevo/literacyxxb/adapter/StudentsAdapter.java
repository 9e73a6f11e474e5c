/*
 * Binds each student entry to a grid cell with a name label and an avatar image loaded through
 * GlideUtil.
 */
package com.dramevo.literacyxxb.adapter;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.galnovel.mylibrary.base.RecyclerViewAdapter;
import com.galnovel.mylibrary.base.ViewHolderHelper;
import com.galnovel.mylibrary.common.Constants;
import com.galnovel.mylibrary.util.GlideUtil;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.bean.StudentBean;

public class StudentsAdapter extends RecyclerViewAdapter<StudentBean> {
    public StudentsAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_students);
    }

    @Override
    protected void fillData(ViewHolderHelper helper, int position, StudentBean model) {
        ImageView imageView = helper.getImageView(R.id.iv_people);

        helper.setText(R.id.tv_maseter_name, model.getBabyName());
        // The photo value is appended to a constant prefix to form the image address passed to
        // GlideUtil.
        GlideUtil.displayAvatar(mContext ,Constants.QI_NIU + model.getPhoto(), imageView);
    }
}
