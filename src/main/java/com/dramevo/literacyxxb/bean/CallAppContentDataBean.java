/*
 * Holds a userJoinLoginId and a token as strings; the fields are public and also have getters and
 * setters, so both routes read one value.
 */
package com.dramevo.literacyxxb.bean;

public class CallAppContentDataBean {
    public String userJoinLoginId;
    public String token;

    public String getUserJoinLoginId() {
        return userJoinLoginId;
    }

    public void setUserJoinLoginId(String userJoinLoginId) {
        this.userJoinLoginId = userJoinLoginId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
