/*
 * Converts HTML to plain text with regular expressions and no parser.
 */
package io.v.nutz.base.utils;

public class Html2Text {

    /**
     * HTML 转为纯文本
     */
    public static String getContent(String html) {
        if (html == null)
            return "";
        // Script and style bodies are removed before the generic tag removal. &amp; is decoded
        // last, so "&amp;lt;" ends as "&lt;" and not "<".
        return html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "")
                .replaceAll("(?i)<br\\s*/?>|</p>|</div>", "\n")
                .replaceAll("<[^>]*>", "")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&amp;", "&")
                .trim();
    }
}
