/*
 * One filter of a list query, serialised by Gson as key, op and val; all three are strings, so
 * numbers are sent as text.
 */
package com.dramevo.literacyxxb.bean;

/**
 * 一个查询条件 {key, op, val}，op 一般是 "eq"
 */
public class SearchBean {
    private String key;
    private String op;
    private String val;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }
}
