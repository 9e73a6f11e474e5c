/*
 * Holds one recognised character with its confidence score and start index; the fields are
 * package-private, so code in the same package can read them directly.
 */
package com.dramevo.literacyxxb.bean;

public class RealtimeStringBean {
    int score;//信心度
    int beginindex;//开始字的下标
    String chn_char;//字

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getBeginindex() {
        return beginindex;
    }

    public void setBeginindex(int beginindex) {
        this.beginindex = beginindex;
    }

    public String getChn_char() {
        return chn_char;
    }

    public void setChn_char(String chn_char) {
        this.chn_char = chn_char;
    }

    @Override
    public String toString() {
        // Prints all three fields, e.g. RealtimeStringBean{score=80, beginindex=2, chn_char='天'}.
        return "RealtimeStringBean{" +
                "score=" + score +
                ", beginindex=" + beginindex +
                ", chn_char='" + chn_char + '\'' +
                '}';
    }
}
