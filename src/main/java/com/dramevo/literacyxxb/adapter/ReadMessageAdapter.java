/*
 * Splits a list of word entries into sections and styles one entry's character and pinyin cells
 * from stored display settings. pushData stores the list and calls slipSectionData, which rebuilds
 * itemWords, so getSectionCount is only meaningful after a non-empty push. fillData reads
 * background, pinyin visibility, font and size from the PreferencesHelper on every call, so a
 * changed setting shows up on the next bind. getSpan separately turns a sentence and a word list
 * into bold, colored highlights.
 */
package com.dramevo.literacyxxb.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnovel.mylibrary.base.ViewHolderHelper;
import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.bean.DuoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReadMessageAdapter {

    private Context mContext;

    /**
     * Settings store created once in the constructor and queried again on every fillData call
     * rather than cached.
     */
    private final PreferencesHelper helper;

    /**
     * itemWords has no initializer, so it is still null here and must be created before
     * getSectionCount or slipSectionData use it.
     */
    public ReadMessageAdapter(Context mContext) {
        this.mContext = mContext;
        if (this.itemWords == null) {
            this.itemWords = new ArrayList<>();
        }
        this.itemWords.clear();
        helper = new PreferencesHelper(mContext);
    }

    /**
     * Overwritten by each fillData call, so these two views always refer to the most recently
     * bound cell.
     */
    private TextView textView;

    private TextView tvPin;
    private List<DuoBean> words;

    /**
     * The list is kept by reference and split at once; a null or empty list leaves the earlier
     * sections in place.
     */
    public void pushData(List<DuoBean> lists) {
        this.words = lists;
        slipSectionData();
    }

    private List<List<DuoBean>> itemWords;

    /**
     * Counts the sections made by slipSectionData, including any empty ones from adjacent newline
     * entries.
     */
    public int getSectionCount() {
        return itemWords.size();
    }

    /**
     * Each setting uses only its listed values; any other stored string leaves that property as
     * the reused views last had it.
     */
    protected void fillData(ViewHolderHelper helper, int position, DuoBean item) {
        textView = helper.getTextView(R.id.tv_text);
        tvPin = helper.getTextView(R.id.tv_pin);
        // For punctuation entries the pinyin cell is cleared; the text is always set.
        if (item.getPing().equals("标点")) {
            tvPin.setText("");
        } else {
            tvPin.setText(item.getPing());
        }
        textView.setText(item.getText());
        // Null, empty or "false" clears the background, and only "true" sets the drawable.
        if (this.helper.getIsShowcase() == null || this.helper.getIsShowcase().equals("")) {
            textView.setBackground(null);
        } else {
            if (this.helper.getIsShowcase().equals("false")) {
                textView.setBackground(null);
            } else if (this.helper.getIsShowcase().equals("true")) {

                textView.setBackground(mContext.getResources().getDrawable(R.mipmap.words_normal));
            }
        }
        // The pinyin view is hidden unless the stored flag is exactly "true".
        if (this.helper.getIsShowpin() == null || this.helper.getIsShowpin().equals("")) {
            tvPin.setVisibility(View.GONE);
        } else {
            if (this.helper.getIsShowpin().equals("false")) {
                tvPin.setVisibility(View.GONE);
            } else if (this.helper.getIsShowpin().equals("true")) {
                tvPin.setVisibility(View.VISIBLE);
            }
        }
        // An unset value or the first named option gives monospace, and the second named option
        // loads a font file from the app assets.
        if (this.helper.getTvpave() == null || this.helper.getTvpave().equals("") || this.helper.getTvpave().isEmpty()) {
            textView.setTypeface(Typeface.MONOSPACE);
        } else {
            if (this.helper.getTvpave().equals("默认")) {
                textView.setTypeface(Typeface.MONOSPACE);
            } else if (this.helper.getTvpave().equals("楷体")) {
                Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), "fonnts/kaiti_GB2312.ttf");
                textView.setTypeface(typeFace);
            }
        }
        // Cell width and height are six times the text size, for example 26 gives 156 and 48 gives
        // 288, and the pinyin width follows with its height wrapping the content.
        if (this.helper.getTvsize() == null || this.helper.getTvsize().equals("") || this.helper.getTvsize().isEmpty()) {
            textView.setTextSize(26);
            ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
            layoutParams.width = 156;
            layoutParams.height = 156;
            textView.setLayoutParams(layoutParams);
            ViewGroup.LayoutParams pinLayoutParams = tvPin.getLayoutParams();
            pinLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            pinLayoutParams.width = 156;
            tvPin.setLayoutParams(pinLayoutParams);
        } else {
            if (this.helper.getTvsize().equals("26")) {
                textView.setTextSize(26);
                ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
                layoutParams.width = 156;
                layoutParams.height = 156;
                textView.setLayoutParams(layoutParams);
                ViewGroup.LayoutParams pinLayoutParams = tvPin.getLayoutParams();
                pinLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                pinLayoutParams.width = 156;
                tvPin.setLayoutParams(pinLayoutParams);
            } else if (this.helper.getTvsize().equals("30")) {
                textView.setTextSize(30);
                ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
                layoutParams.width = 180;
                layoutParams.height = 180;
                textView.setLayoutParams(layoutParams);
                ViewGroup.LayoutParams pinLayoutParams = tvPin.getLayoutParams();
                pinLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                pinLayoutParams.width = 180;
                tvPin.setLayoutParams(pinLayoutParams);
            } else if (this.helper.getTvsize().equals("36")) {
                textView.setTextSize(36);
                ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
                layoutParams.width = 216;
                layoutParams.height = 216;
                textView.setLayoutParams(layoutParams);
                ViewGroup.LayoutParams pinLayoutParams = tvPin.getLayoutParams();
                pinLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                pinLayoutParams.width = 216;
                tvPin.setLayoutParams(pinLayoutParams);
            } else if (this.helper.getTvsize().equals("42")) {
                textView.setTextSize(42);
                ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
                layoutParams.width = 252;
                layoutParams.height = 252;
                textView.setLayoutParams(layoutParams);
                ViewGroup.LayoutParams pinLayoutParams = tvPin.getLayoutParams();
                pinLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                pinLayoutParams.width = 252;
                tvPin.setLayoutParams(pinLayoutParams);
            } else if (this.helper.getTvsize().equals("48")) {
                textView.setTextSize(48);
                ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
                layoutParams.width = 288;
                layoutParams.height = 288;
                textView.setLayoutParams(layoutParams);
                ViewGroup.LayoutParams pinLayoutParams = tvPin.getLayoutParams();
                pinLayoutParams.width = 288;
                pinLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                tvPin.setLayoutParams(pinLayoutParams);
            }
        }

    }

    /**
     * 重点词汇的文字颜色
     *
     * @param fullWord      总的句子
     * @param importantList 重点词汇
     * @return 全文的词汇
     */
    public CharSequence getSpan(String fullWord, List<String> importantList) {
        // Null or empty input, or no words to mark, returns the sentence unchanged as a plain
        // String.
        if (TextUtils.isEmpty(fullWord) || importantList == null || importantList.size() == 0) {
            return fullWord;
        }

        // Words are joined into a regex alternation, for example ["ab","cd"] becomes "ab|cd"; they
        // are not quoted, so each word is read as a regex pattern.
        StringBuilder builder = new StringBuilder();
        for (String word : importantList) {
            builder.append(word).append("|");
        }
        // Removes the trailing separator so the pattern does not end with an empty alternative
        // that would match everywhere.
        builder.deleteCharAt(builder.length() - 1);
        Pattern pattern = Pattern.compile(builder.toString());
        Matcher matcher = pattern.matcher(fullWord);
        SpannableStringBuilder span = new SpannableStringBuilder(fullWord);
        // find() moves past each match, so hits never overlap; in "xabycd" with "ab|cd" the ranges
        // 1–3 and 4–6 get the color and bold spans.
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            span.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.black_2)), start, end, Spanned
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            span.setSpan(styleSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }


    /**
     * A section is stored when a "\n" entry closes it, and the words after the last "\n" make the
     * final section. The newline entry itself is never added to any section.
     */
    private void slipSectionData() {
        // Returns before clearing, so a null or empty list keeps the previous sections.
        if (words == null || words.size() <= 0) {
            return;
        }
        itemWords.clear();
        List<DuoBean> sectionDatas = new ArrayList<>();
        for (DuoBean word : words) {
            String text = word.getText();
            // Example: [A, "\n", B, "\n"] gives the sections [A] and [B]; two newline entries in a
            // row store an empty section.
            if ("\n".equalsIgnoreCase(text)) {
                itemWords.add(sectionDatas);
                sectionDatas = new ArrayList<>();
            } else {
                sectionDatas.add(word);
            }
        }
        // A trailing newline leaves this list empty, so no empty final section is added.
        if (sectionDatas.size() > 0) {
            itemWords.add(sectionDatas);
        }
    }

}
