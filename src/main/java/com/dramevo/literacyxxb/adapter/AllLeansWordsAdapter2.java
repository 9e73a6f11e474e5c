/*
 * Binds each WordsBean to a rounded text cell, and the bean's selected and learned flags choose
 * the cell's colours. select sets the selected flag on one bean and clears it on every other bean.
 * It then redraws all cells and scrolls to the chosen one. learn sets one bean's learned flag and
 * redraws only that cell. Both methods ignore a position outside the list.
 */
package com.dramevo.literacyxxb.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.galnovel.mylibrary.base.RecyclerViewAdapter;
import com.galnovel.mylibrary.base.ViewHolderHelper;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.app.App;
import com.dramevo.literacyxxb.bean.WordsBean;

import java.util.List;

/**
 * 闯关页顶部的字词条（PassthroughMessageActivity）。
 * The selected word is white on orange, a learned word is green, the rest are grey. Each cell
 * shows the pinyin above the word when the bean has one.
 */
public class AllLeansWordsAdapter2 extends RecyclerViewAdapter<WordsBean> {

    /**
     * Colours for the three cell states; each background is paired with the text colour listed
     * after it.
     */
    private static final int COLOR_SELECTED_BG = Color.parseColor("#FF7A45");
    private static final int COLOR_SELECTED_TEXT = Color.WHITE;
    private static final int COLOR_LEARN_BG = Color.parseColor("#E3F4E4");
    private static final int COLOR_LEARN_TEXT = Color.parseColor("#4CAF50");
    private static final int COLOR_NORMAL_BG = Color.parseColor("#F2F2F2");
    private static final int COLOR_NORMAL_TEXT = Color.parseColor("#393934");

    public AllLeansWordsAdapter2(RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_all_leans_words);
    }

    @Override
    protected void fillData(ViewHolderHelper helper, int position, WordsBean model) {
        TextView tvWord = helper.getTextView(R.id.tv_word);
        // A null word becomes empty text, so the concatenation below never prints "null".
        String word = model.getWord() == null ? "" : model.getWord();
        if (!TextUtils.isEmpty(model.getPinyin())) {
            // Pinyin and word share one TextView, with the pinyin on the first line and the word
            // on the second.
            tvWord.setText(model.getPinyin() + "\n" + word);
        } else {
            tvWord.setText(word);
        }
        if (App.typefaceText != null) {
            tvWord.setTypeface(App.typefaceText);
        }

        int bgColor;
        int textColor;
        // Selected wins over learned, so a word that is both shows the selected colours.
        if (model.isSelected()) {
            bgColor = COLOR_SELECTED_BG;
            textColor = COLOR_SELECTED_TEXT;
        } else if (model.isLearn()) {
            bgColor = COLOR_LEARN_BG;
            textColor = COLOR_LEARN_TEXT;
        } else {
            bgColor = COLOR_NORMAL_BG;
            textColor = COLOR_NORMAL_TEXT;
        }
        // A new drawable is made on each bind, so cells never share one background object.
        GradientDrawable background = new GradientDrawable();
        // Converts the 6 dp radius to pixels; at density 2.0 it is 12 px.
        background.setCornerRadius(6 * mContext.getResources().getDisplayMetrics().density);
        background.setColor(bgColor);
        tvWord.setBackground(background);
        tvWord.setTextColor(textColor);
    }

    /**
     * 选中第 position 个字，其余取消选中，并把它滚到可见处
     */
    public void select(int position) {
        List<WordsBean> data = getData();
        if (position < 0 || position >= data.size()) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            // Every bean is rewritten, so only the one at position stays selected, even if several
            // were selected before.
            data.get(i).setSelected(i == position);
        }
        // The whole list is refreshed because the previously selected cell also changes, wherever
        // it is.
        notifyDataSetChanged();
        mRecyclerView.scrollToPosition(position);
    }

    /**
     * 把第 position 个字标成已学
     */
    public void learn(int position) {
        List<WordsBean> data = getData();
        if (position < 0 || position >= data.size()) {
            return;
        }
        data.get(position).setLearn(true);
        // Only that cell is redrawn, and its selected flag is left as it was.
        notifyItemChanged(position);
    }
}
