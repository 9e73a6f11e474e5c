/*
 * Single callback from the JS bridge with a word and a title from the page.
 */
package com.dramevo.literacyxxb.listener;

/**
 * JS 桥回调：当前字词和页面传回的内容
 */
public interface TSJSClickListener {
    void onSuccess(String word, String title);
}
