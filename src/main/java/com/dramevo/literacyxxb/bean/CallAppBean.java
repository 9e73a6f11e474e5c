/*
 * Pairs an int code with a CallAppContentBean content, exposed through plain getters and setters;
 * they start as 0 and null.
 */
package com.dramevo.literacyxxb.bean;

public class CallAppBean {

    private int code;
    private CallAppContentBean content;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public CallAppContentBean getContent() {
        return content;
    }

    public void setContent(CallAppContentBean content) {
        this.content = content;
    }
}
