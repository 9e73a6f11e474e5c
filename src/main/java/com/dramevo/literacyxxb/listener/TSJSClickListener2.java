/*
 * Single callback that passes a character, its pinyin and the page's HTML.
 */
package com.dramevo.literacyxxb.listener;

/**
 * JS 桥回调：字、拼音和页面传回的 html
 */
public interface TSJSClickListener2 {
    void onSuccess(String word, String pin, String bodyHtml);
}
