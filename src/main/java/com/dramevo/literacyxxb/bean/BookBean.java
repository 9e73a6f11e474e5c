/*
 * Plain model of one picture-book page. isShow is a display flag for whether the page is expanded,
 * and list holds the page split into DuoBean items.
 */
package com.dramevo.literacyxxb.bean;

import java.util.List;

/**
 * 绘本的一页：正文、页码、配图、是否展开和拆分后的字词。
 */
public class BookBean {
    private String content;
    private int pageNumber;
    private String image;
    /**
     * The accessors are isShow and setShow, dropping the field's is prefix; the flag starts false.
     */
    private boolean isShow;
    private List<DuoBean> list;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public List<DuoBean> getList() {
        return list;
    }

    public void setList(List<DuoBean> list) {
        this.list = list;
    }
}
