/*
 * Data holder for one content item, such as a text, poem or word entry, with its metadata, media
 * links, scores, flags and authorisation code. Every field is private, with a plain getter and
 * setter and no other logic. The SerializedName annotation sets the class up for Gson, which
 * matches JSON keys to field names, so renaming a field changes the key it binds to unless the
 * field is annotated.
 */
package com.dramevo.literacyxxb.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MessageBean {

    /**
     * When filled by Gson, missing JSON keys leave the primitive fields at their defaults (0, 0.0
     * or false) and the object fields null.
     */
    private String dataType;
    private int difficulty;
    private String title;
    /**
     * score is a double, so fractional values are kept, while fluencyNum, wordNum and
     * contentLength are ints.
     */
    private double score;
    private String lyric;
    private String voiceUrl;
    private String className;
    private String edition;
    /**
     * deleted is a plain flag; nothing in this bean filters on it.
     */
    private boolean deleted;
    private String grade;
    private String content;
    private String wordFrequency;
    private String example;
    /**
     * id is a primitive int, so an absent id reads as 0 rather than null.
     */
    private int id;
    private String checkStatus;
    private String provenance;
    private String dynasty;
    private int fluencyNum;
    /**
     * Gson binds this field to the key isAddToClassBookstack, and its getter is named
     * isIsAddToClassBookstack after the field.
     */
    private boolean isAddToClassBookstack;//是否是班级的藏书
    /**
     * createDate is a long, so numbers beyond the int range fit.
     */
    private long createDate;
    private String lyricUrl;
    /**
     * new is a Java keyword and cannot be a field name, so the field is named newX and the
     * annotation keeps the JSON key as new.
     */
    @SerializedName("new")
    private boolean newX;
    private String authCode;//分享授权码
    private boolean isAlone;//是否为独立授权码
    private String author;
    /**
     * The element type is left open, so Gson fills the list with its generic types, such as maps
     * for objects and doubles for numbers.
     */
    private List<?> images;
    private String source;
    private String subClassName;//诗名
    private String type;
    /**
     * The flags isCanRead, isInfoPage and isReadFluency default to false until they are set or
     * filled from data.
     */
    private boolean isCanRead;//是否可以阅读
    private String url;
    private int wordNum;
    private int contentLength;
    private boolean isInfoPage;//是否为详情页头部替代文字
    private String explain;//字词释义
    private boolean isReadFluency;//字词是否完成放读

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    /**
     * Getter and setter names repeat the is prefix, e.g. isIsReadFluency and setIsReadFluency,
     * because the field itself is named isReadFluency.
     */
    public boolean isIsReadFluency() {
        return isReadFluency;
    }

    public void setIsReadFluency(boolean isReadFluency) {
        this.isReadFluency = isReadFluency;
    }

    public String getSubClassName() {
        return subClassName;
    }

    public void setSubClassName(String subClassName) {
        this.subClassName = subClassName;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getWordFrequency() {
        return wordFrequency;
    }

    public void setWordFrequency(String wordFrequency) {
        this.wordFrequency = wordFrequency;
    }

    public String getExample() {
        return example;
    }

    public void setExample(String example) {
        this.example = example;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    public String getProvenance() {
        return provenance;
    }

    public void setProvenance(String provenance) {
        this.provenance = provenance;
    }

    public String getDynasty() {
        return dynasty;
    }

    public void setDynasty(String dynasty) {
        this.dynasty = dynasty;
    }

    public int getFluencyNum() {
        return fluencyNum;
    }

    public void setFluencyNum(int fluencyNum) {
        this.fluencyNum = fluencyNum;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isIsAddToClassBookstack() {
        return isAddToClassBookstack;
    }

    public void setIsAddToClassBookstack(boolean isAddToClassBookstack) {
        this.isAddToClassBookstack = isAddToClassBookstack;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public String getLyricUrl() {
        return lyricUrl;
    }

    public void setLyricUrl(String lyricUrl) {
        this.lyricUrl = lyricUrl;
    }

    /**
     * This accessor pair is named after the Java field newX, while the JSON key stays new.
     */
    public boolean isNewX() {
        return newX;
    }

    public void setNewX(boolean newX) {
        this.newX = newX;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public boolean isIsAlone() {
        return isAlone;
    }

    public void setIsAlone(boolean isAlone) {
        this.isAlone = isAlone;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getLyric() {
        return lyric;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public boolean isIsInfoPage() {
        return isInfoPage;
    }

    public void setIsInfoPage(boolean isInfoPage) {
        this.isInfoPage = isInfoPage;
    }

    public int getWordNum() {
        return wordNum;
    }

    public void setWordNum(int wordNum) {
        this.wordNum = wordNum;
    }

    public int getContentLength() {
        return contentLength;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public boolean isIsCanRead() {
        return isCanRead;
    }

    public void setIsCanRead(boolean isCanRead) {
        this.isCanRead = isCanRead;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this bean's list.
     */
    public List<?> getImages() {
        return images;
    }

    /**
     * Stores the given list reference directly, so later changes the caller makes to that list
     * show through here.
     */
    public void setImages(List<?> images) {
        this.images = images;
    }
}
