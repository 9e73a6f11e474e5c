/*
 * Wraps one public int code, assigned by its only constructor.
 */
package com.dramevo.literacyxxb.bean;

public class EventBusBean {
    public int code=0;

    public EventBusBean(int code) {
        this.code = code;
    }
}
