/*
 * Holds a word and its pinyin with learned and selected flags, both false until set.
 */
package com.dramevo.literacyxxb.bean;

public class WordsBean {
    private String word;
    private String pinyin;
    private boolean isLearn=false;
    private boolean isSelected=false;

    /**
     * Accessors drop the is prefix from isLearn and isSelected, so the getters are isLearn() and
     * isSelected() and the setters are setLearn and setSelected.
     */
    public boolean isLearn() {
        return isLearn;
    }

    public void setLearn(boolean learn) {
        isLearn = learn;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
}
