/*
 * Three plain strings with no checks or defaults; each stays null until it is set.
 */
package com.dramevo.literacyxxb.bean;

/**
 * 微信小程序分享数据：标题用的名称、封面图地址和小程序页面路径
 */
public class WxShareBean {
    private String name;
    private String url;
    private String route;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }
}
