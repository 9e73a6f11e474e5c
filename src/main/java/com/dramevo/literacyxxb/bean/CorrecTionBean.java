/*
 * One selectable error-type option; info is the text shown, and isSelected stays false until a
 * caller sets it.
 */
package com.dramevo.literacyxxb.bean;

/**
 * 纠错类型的一个选项，带选中状态
 */
public class CorrecTionBean {
    private String info;
    private boolean isSelected = false;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
