/*
 * Plain model of one class a teacher has: its id and display name, both strings.
 */
package com.dramevo.literacyxxb.bean;

/**
 * 老师的一个班级
 */
public class ClassBean {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
