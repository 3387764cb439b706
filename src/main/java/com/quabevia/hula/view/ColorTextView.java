package com.quabevia.hula.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * colortextview 实现高亮功能
 */

public class ColorTextView extends TextView {
    private int highlightTextColor = Color.parseColor("#1D89E1");
    private String internalText;

    public ColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ColorTextView(Context context) {
        this(context, null);
    }

    /**
     * 设置文本高亮
     * set highlight text
     */
    public void setText(String text, String highlightText) {
        if (highlightText == null || text == null) {
            super.setText(text);
        } else {
            // An opaque ARGB color gives 8 hex digits, so 0xFF1D89E1 gives "ff1d89e1". Dropping
            // the first two leaves "1d89e1" for the font tag.
            String colorString = Integer.toHexString(highlightTextColor);
            if (colorString.length() > 6) {
                colorString = colorString.substring(2);
            }
            String formatString = "<font color=\"#%s\">%s</font>";
            String changeString = String
                    .format(formatString, colorString, highlightText);
            // replaceFirst treats highlightText as a regex and changeString as a replacement, so
            // both are quoted to stay literal. changeString is built before quoting, so the shown
            // text is unescaped.
            highlightText = Pattern.quote(highlightText);
            // Only the first match is highlighted.
            String highlightedText = text.replaceFirst(highlightText,
                    Matcher.quoteReplacement(changeString));
            super.setText(Html.fromHtml(highlightedText));
        }
        // getText returns this plain string, not the styled text shown.
        internalText = text;
    }

    /**
     * Every other setText ends here: getText then returns the text shown.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        internalText = null;
    }

    /**
     * The resource string must be a format string with one %s. The result is parsed as HTML.
     */
    public void setText(int resid, String text) {
        super.setText(Html.fromHtml(String.format(getResources().getString(
                resid), text)));
    }
    /**
     * 设置单字高亮，用于TextView中同时有多个单字需要高亮的情况
     * highlight texts one by one
     */
    public void setShortText(String text, String highlightText) throws Exception {
        if (highlightText == null || text == null) {
            super.setText(text);
        } else {
            // A single character falls back to setText.
            if (highlightText.length() == 1) {
                setText(text, highlightText);
                return;
            }
            String colorString = Integer.toHexString(highlightTextColor);
            if (colorString.length() > 6) {
                colorString = colorString.substring(2);
            }
            String formatString = "<font color=\"#%s\">%s</font>";
            StringBuilder builder = new StringBuilder();
            int position = 0;
            for (int i = 0; i < highlightText.length(); ++i) {
                String singleText = highlightText.substring(i, i + 1);
                // Each highlight character is searched for after the previous match. For "abcab"
                // with "ab", this matches index 0 and then 1. A character not found there is
                // skipped.
                int index = text.indexOf(singleText, position);
                if (index < 0) {
                    continue;
                }
                builder.append(text, position, index);
                builder.append(String.format(formatString, colorString, singleText));
                position = index + 1;
            }

            if (position < text.length()) {
                builder.append(text, position, text.length());
            }
            super.setText(Html.fromHtml(builder.toString()));
        }
        internalText = text;
    }

    public CharSequence getText() {
        return internalText != null ? internalText : super.getText();
    }

    public int getHighlightTextColor() {
        return highlightTextColor;
    }

    public void setHighlightTextColor(int highlightTextColor) {
        this.highlightTextColor = highlightTextColor;
    }
}
