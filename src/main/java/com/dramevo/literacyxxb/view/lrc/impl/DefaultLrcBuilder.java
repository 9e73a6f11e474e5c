/*
 * Turns raw LRC text into LrcRow objects sorted by start time. getLrcRows splits the text into
 * lines and hands each trimmed line to parseLine. parseLine reads the run of time tags at the
 * start of the line and adds one row per tag, all sharing the text after them.
 */
package com.dramevo.literacyxxb.view.lrc.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析 LRC 歌词文本。
 * Each line is "[mm:ss.xx]text"; a line may carry several time tags, and tags such as [ti:…]
 * that are not times are skipped. The rows come back sorted by time.
 */
public class DefaultLrcBuilder {

    /**
     * [mm:ss]、[mm:ss.x]、[mm:ss.xx]、[mm:ss.xxx]，分隔符也可以是冒号
     */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");

    public List<LrcRow> getLrcRows(String rawLrc) {
        List<LrcRow> rows = new ArrayList<>();
        if (rawLrc == null || rawLrc.length() == 0) {
            return rows;
        }
        // Splits on CRLF, CR or LF, so line endings from any platform parse the same way; blank
        // lines match no tag and add nothing.
        String[] lines = rawLrc.split("\\r\\n|\\r|\\n");
        for (String line : lines) {
            parseLine(line.trim(), rows);
        }
        // Collections.sort is stable, so rows with equal start times keep their file order.
        Collections.sort(rows);
        return rows;
    }

    private void parseLine(String line, List<LrcRow> rows) {
        Matcher matcher = TIME_TAG.matcher(line);
        List<String> strTimes = new ArrayList<>();
        List<Long> times = new ArrayList<>();
        int contentStart = 0;
        // 时间标签都在行首，连续的几个都算
        while (matcher.find() && matcher.start() == contentStart) {
            long minutes = Long.parseLong(matcher.group(1));
            long seconds = Long.parseLong(matcher.group(2));
            long millis = 0;
            String fraction = matcher.group(3);
            if (fraction != null) {
                // ".5" 是 500ms，".50" 是 500ms，".500" 是 500ms
                millis = Long.parseLong(fraction);
                // Scales the fraction to milliseconds by its digit count: "05" becomes 50, "5"
                // becomes 500.
                for (int i = fraction.length(); i < 3; i++) {
                    millis *= 10;
                }
            }
            String tag = matcher.group();
            strTimes.add(tag.substring(1, tag.length() - 1));
            // Example: "[01:02.50]" gives 1*60000 + 2*1000 + 500 = 62500 ms.
            times.add(minutes * 60000 + seconds * 1000 + millis);
            contentStart = matcher.end();
        }
        if (times.isEmpty()) {
            return;
        }
        // For "[00:10][00:20]hi" this yields two rows, at 10000 and 20000 ms, both with content
        // "hi".
        String content = line.substring(contentStart).trim();
        for (int i = 0; i < times.size(); i++) {
            rows.add(new LrcRow(strTimes.get(i), times.get(i), content));
        }
    }
}
