/*
 * Gson model for one level of the challenge. It holds the level number, whether the level is fully
 * learned, and a list of per-word entries. Each entry has a word, its pinyin and a learned flag.
 */
package com.dramevo.literacyxxb.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 闯关的一关：关卡序号、是否全部学完和本关的字词列表（Gson 解析 checpoint 数组的一项）。
 */
public class AllLeansWordsBean {
    private int num;
    /**
     * The getter is isAllLearn(), so the key may be sent either way.
     */
    @SerializedName(value = "allLearn", alternate = {"isAllLearn"})
    private boolean allLearn;
    /**
     * Gson leaves this null when the JSON has no wordsViewList key, so it must be checked before
     * iterating.
     */
    private List<WordsViewListBean> wordsViewList;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public boolean isAllLearn() {
        return allLearn;
    }

    public void setAllLearn(boolean allLearn) {
        this.allLearn = allLearn;
    }

    public List<WordsViewListBean> getWordsViewList() {
        return wordsViewList;
    }

    public void setWordsViewList(List<WordsViewListBean> wordsViewList) {
        this.wordsViewList = wordsViewList;
    }

    /**
     * 本关的一个字：字、拼音、是否已学
     */
    public static class WordsViewListBean {
        private String word;
        private String pinyin;
        /**
         * Gson reads this from the key isLearn, the field name. The accessors are isIsLearn and
         * setIsLearn because the field already begins with is.
         */
        private boolean isLearn;

        public String getWord() {
            return word;
        }

        public void setWord(String word) {
            this.word = word;
        }

        public String getPinyin() {
            return pinyin;
        }

        public void setPinyin(String pinyin) {
            this.pinyin = pinyin;
        }

        public boolean isIsLearn() {
            return isLearn;
        }

        public void setIsLearn(boolean isLearn) {
            this.isLearn = isLearn;
        }
    }
}
