/*
 * Wraps a single chunk of text, which stays null until set.
 */
package com.dramevo.literacyxxb.bean;

/**
 * 分段加载的一段文字
 */
public class TextBean {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
