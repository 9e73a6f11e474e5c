// Stand-in for the app's backend (the maker's server cannot be had): a small multipart/form-data
// reader for the Qiniu upload route. It is run by the README's start and by the tests.
package server;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Splits a multipart/form-data body into its parts, by field name. */
public class Multipart {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=(\"?)([^\";]+)\\1");
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    public static class Part {
        public String name;
        public String filename;
        public String contentType;
        public byte[] bytes;

        public String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    /** The parts of body; empty when contentType carries no boundary. */
    public static Map<String, Part> parse(String contentType, byte[] body) {
        Map<String, Part> parts = new LinkedHashMap<>();
        Matcher m = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (!m.find()) {
            return parts;
        }
        byte[] delimiter = ("--" + m.group(2)).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            // "--" after the delimiter closes the body
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            Part part = part(Arrays.copyOfRange(body, skipLineBreak(body, start), next));
            if (part != null) {
                parts.put(part.name, part);
            }
            at = next;
        }
        return parts;
    }

    /** One part: headers, a blank line, then content ending in the CRLF before the next delimiter. */
    private static Part part(byte[] raw) {
        int split = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        if (split < 0) {
            return null;
        }
        Part part = new Part();
        String head = new String(raw, 0, split, StandardCharsets.UTF_8);
        for (String line : head.split("\r\n")) {
            String lower = line.toLowerCase();
            if (lower.startsWith("content-disposition:")) {
                Matcher name = NAME.matcher(line);
                part.name = name.find() ? name.group(1) : null;
                Matcher filename = FILENAME.matcher(line);
                part.filename = filename.find() ? filename.group(1) : null;
            } else if (lower.startsWith("content-type:")) {
                part.contentType = line.substring("content-type:".length()).trim();
            }
        }
        int end = raw.length;
        if (end >= 2 && raw[end - 2] == '\r' && raw[end - 1] == '\n') {
            end -= 2;
        }
        part.bytes = Arrays.copyOfRange(raw, split + 4, Math.max(split + 4, end));
        return part.name == null ? null : part;
    }

    private static int skipLineBreak(byte[] b, int i) {
        if (i + 1 < b.length && b[i] == '\r' && b[i + 1] == '\n') {
            return i + 2;
        }
        return i;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
