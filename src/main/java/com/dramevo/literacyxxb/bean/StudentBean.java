package com.dramevo.literacyxxb.bean;

/**
 * 班级里的一个学生。babyName may be null; photo is a storage key appended to Constants.QI_NIU.
 */
public class StudentBean {
    private String id;
    private String babyName;
    /**
     * Stored as received with no prefix, so callers add Constants.QI_NIU themselves.
     */
    private String photo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBabyName() {
        return babyName;
    }

    public void setBabyName(String babyName) {
        this.babyName = babyName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
