/*
 * Holds one unit of a reading passage: its index, pinyin, text or punctuation, display flags and
 * an attached View, with plain accessors.
 */
package com.dramevo.literacyxxb.bean;

import android.view.View;

public class DuoBean {
    private String index;//当前第几个词
    private String ping;//当前拼音
    private String text;//当前字词
    private boolean isReader=false;//是否阅读过
    private boolean isChinese;//是否中文(true,中文，false,字母)
    /**
     * Holds a live View reference, so the bean keeps that view reachable for as long as the bean
     * itself is reachable.
     */
    private View view;//需要绑定的view
    /**
     * isHead, like isReader and isYet, starts as false.
     */
    private boolean isHead=false;
    private boolean isYet=false;//此段文字有灰色标记
    private String color;
    private String punctuation;//标点符号
    public String getPunctuation() {
        return punctuation;
    }

    public void setPunctuation(String punctuation) {
        this.punctuation = punctuation;
    }
    public  String getIndex() {
        return index;
    }

    public  void setIndex(String index) {
        this.index = index;
    }

    public  String getPing() {
        return ping;
    }

    public  void setPing(String ping) {
        this.ping = ping;
    }

    public  String getText() {
        return text;
    }

    public  void setText(String text) {
        this.text = text;
    }
    public boolean isReader() {
        return isReader;
    }

    public void setReader(boolean reader) {
        isReader = reader;
    }

    public boolean isChinese() {
        return isChinese;
    }

    public void setChinese(boolean chinese) {
        isChinese = chinese;
    }

    /**
     * True only when text equals the two-character string of a backslash followed by n, not a
     * newline character. equalsIgnoreCase also accepts a backslash followed by N, and a null text
     * gives false.
     */
    public boolean isFlagBr() {
        if (("\\n").equalsIgnoreCase(getText())) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // Only index, ping and text are printed, e.g. DuoBean{index='3', ping='shan', text='山'};
        // the flags, color, punctuation and view are left out.
        return "DuoBean{" +
                "index='" + index + '\'' +
                ", ping='" + ping + '\'' +
                ", text='" + text + '\'' +
                '}';
    }

    public boolean isHead() {
        return isHead;
    }

    public void setHead(boolean head) {
        isHead = head;
    }

    public boolean isYet() {
        return isYet;
    }

    public void setYet(boolean yet) {
        isYet = yet;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
