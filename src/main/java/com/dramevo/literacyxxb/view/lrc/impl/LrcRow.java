/*
 * Holds one timed lyric line. Rows order by start time alone, which is the order DefaultLrcBuilder
 * sorts by and LrcView scans in.
 */
package com.dramevo.literacyxxb.view.lrc.impl;

/**
 * 一行歌词：开始时间(ms)、时间文字和内容
 */
public class LrcRow implements Comparable<LrcRow> {

    /**
     * 时间标签的原文，如 "01:02.50"
     */
    public String strTime;
    /**
     * 开始时间，毫秒
     */
    public long startTime;
    /**
     * 歌词内容
     */
    public String content;

    public LrcRow(String strTime, long startTime, String content) {
        this.strTime = strTime;
        this.startTime = startTime;
        this.content = content;
    }

    @Override
    public int compareTo(LrcRow another) {
        // Compares the longs directly, since their difference could overflow an int.
        return startTime < another.startTime ? -1 : (startTime == another.startTime ? 0 : 1);
    }

    @Override
    public String toString() {
        return "[" + strTime + "]" + content;
    }
}
