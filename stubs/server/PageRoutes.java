// Stand-in for the app's backend (the maker's server cannot be had): the routes of one part of the
// app. It is run by the README's start and by the tests.
package server;

import com.google.gson.JsonObject;

import org.apache.fontbox.ttf.TrueTypeCollection;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType0Font;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 网页相关的接口：PDF 导出（PDFActivity）。
 */
final class PageRoutes {

    /** Debian's fonts-wqy-microhei, a CJK font (a TrueType collection); characters it has no glyph for become "?". */
    static final String FONT = "/usr/share/fonts/truetype/wqy/wqy-microhei.ttc";
    static final String FONT_NAME = "WenQuanYiMicroHei";
    private static final float FONT_SIZE = 12;
    private static final float LEADING = 18;
    private static final float MARGIN = 50;
    private static final Pattern ENTITY = Pattern.compile("&(#[xX]?[0-9a-fA-F]+|[a-zA-Z]+);");

    private PageRoutes() {
    }

    static void register(StubServer server) {
        server.post("open/wkhtmltox/pdf", StubServer.OPEN, PageRoutes::pdf);
    }

    /**
     * 页面 HTML 转 PDF：data = {"html":...}。后台用 wkhtmltox 排版，这里取出页面的文字，用 PDFBox
     * 排成 A4 页，存进七牛的文件区，答 {"pdfUrl": QI_NIU + key}。
     */
    private static Object pdf(Request r) throws IOException {
        String html = Store.str(r.dataObject(), "html");
        List<String> lines = pageText(html == null ? "" : html);
        // Markup is stripped and only text is kept, so a page that has images but no text is
        // refused here, while wkhtmltox would still lay out and render such a page.
        if (lines.isEmpty()) {
            throw new StubServer.Fail("页面没有内容，无法生成 PDF");
        }
        byte[] pdf = render(lines);
        String key = "pdf/" + Store.sha1(pdf) + ".pdf";
        r.store.putFile(key, pdf, "application/pdf");
        JsonObject data = new JsonObject();
        data.addProperty("pdfUrl", "http://localhost:" + r.store.port() + "/qiniu/" + key);
        return data;
    }

    /** The page's visible text, one entry per block (paragraph, heading, line break), blank lines dropped. */
    static List<String> pageText(String html) {
        // Comments, head, script, style and template blocks are removed and every other tag is
        // stripped, so images, links and CSS layout are lost, where wkhtmltox lays the page out as
        // a browser would.
        String s = html.replaceAll("(?is)<!--.*?-->", " ")
                .replaceAll("(?is)<(head|script|style|template)\\b.*?</\\1\\s*>", " ")
                .replaceAll("(?i)<br\\s*/?>|</(p|div|h[1-6]|li|tr|section|article|header|footer|ul|ol|table)\\s*>", "\n")
                .replaceAll("(?s)<[^>]*>", "");
        Matcher m = ENTITY.matcher(s);
        StringBuffer decoded = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(decoded, Matcher.quoteReplacement(entity(m.group(1), m.group())));
        }
        m.appendTail(decoded);
        List<String> lines = new ArrayList<>();
        for (String line : decoded.toString().split("\n")) {
            line = line.replaceAll("[\\s\\u00a0\\u3000]+", " ").trim();
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        return lines;
    }

    private static String entity(String name, String whole) {
        try {
            if (name.startsWith("#x") || name.startsWith("#X")) {
                return new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
            }
            if (name.startsWith("#")) {
                return new String(Character.toChars(Integer.parseInt(name.substring(1))));
            }
        } catch (IllegalArgumentException e) {
            return whole;
        }
        switch (name) {
            case "nbsp": return " ";
            case "lt": return "<";
            case "gt": return ">";
            case "amp": return "&";
            case "quot": return "\"";
            case "apos": return "'";
            default: return whole;
        }
    }

    /** Lays the lines out on A4 pages, wrapped to the text width, in the embedded font. */
    private static byte[] render(List<String> lines) throws IOException {
        try (PDDocument doc = new PDDocument(); TrueTypeCollection fonts = new TrueTypeCollection(new File(FONT))) {
            PDType0Font font = PDType0Font.load(doc, fonts.getFontByName(FONT_NAME), true);
            PDRectangle a4 = PDRectangle.A4;
            float width = a4.getWidth() - 2 * MARGIN;
            List<String> wrapped = new ArrayList<>();
            for (String line : lines) {
                wrap(font, printable(font, line), width, wrapped);
            }
            int perPage = (int) ((a4.getHeight() - 2 * MARGIN) / LEADING);
            for (int from = 0; from < wrapped.size(); from += perPage) {
                PDPage page = new PDPage(a4);
                doc.addPage(page);
                try (PDPageContentStream out = new PDPageContentStream(doc, page)) {
                    out.beginText();
                    out.setFont(font, FONT_SIZE);
                    out.setLeading(LEADING);
                    out.newLineAtOffset(MARGIN, a4.getHeight() - MARGIN - FONT_SIZE);
                    for (String line : wrapped.subList(from, Math.min(wrapped.size(), from + perPage))) {
                        out.showText(line);
                        out.newLine();
                    }
                    out.endText();
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            doc.save(bytes);
            return bytes.toByteArray();
        }
    }

    /** Replaces each character the font cannot show with "?". */
    private static String printable(PDType0Font font, String line) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < line.length(); i += Character.charCount(line.codePointAt(i))) {
            String c = new String(Character.toChars(line.codePointAt(i)));
            try {
                font.encode(c);
                sb.append(c);
            } catch (IllegalArgumentException e) {
                sb.append('?');
            }
        }
        return sb.toString();
    }

    /** Breaks the line before the character that would overflow, at the last space before it when there is one. */
    private static void wrap(PDType0Font font, String line, float width, List<String> out) throws IOException {
        int start = 0;
        int space = -1;
        float used = 0;
        for (int i = 0; i < line.length(); i += Character.charCount(line.codePointAt(i))) {
            String c = new String(Character.toChars(line.codePointAt(i)));
            float w = font.getStringWidth(c) / 1000 * FONT_SIZE;
            if (used + w > width && i > start) {
                int end = space > start ? space : i;
                out.add(line.substring(start, end).trim());
                start = end;
                used = font.getStringWidth(line.substring(start, i)) / 1000 * FONT_SIZE;
                space = -1;
            }
            if (c.equals(" ")) {
                space = i;
            }
            used += w;
        }
        out.add(line.substring(start).trim());
    }
}
