package com.dalrozo.propertymanagement.util.common;

/**
 * HTML for Html.fromHtml: a light grey title, a colon, then the content in dark grey.
 */
public class HtmlUtil {
    /**
     * A null content leaves the dark grey part after the colon empty.
     */
    public static String formartHtml(String title, String content) {
        return "<font color=#999999>" + title + "：</font><font color=#333333>"
                + (content == null ? "" : content) + "</font>";
    }
}
