package com.minonia.mct.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.widget.TextView;

/**
 * Styles the parts of a text written between two tokens, for example "Tap ##here## to see" with
 * "##", and lets a TextView pass touches to the clickable ones.
 */
public final class SpanTokensHelper {

    private SpanTokensHelper() {
    }

    /**
     * Lets ClickableSpans in the view's text receive clicks.
     */
    public static void makeLinksClickable(TextView view) {
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Removes each pair of tokens and applies the styles to the text between them. An unpaired
     * last token is left in the text. A style object can be set on one range only, so with
     * several ranges each later range gets a wrapped copy of every style.
     */
    public static CharSequence spanBetweenTokens(CharSequence text, String token, CharacterStyle... styles) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int tokenLength = token.length();
        boolean first = true;
        int start = builder.toString().indexOf(token);
        while (start >= 0) {
            int end = builder.toString().indexOf(token, start + tokenLength);
            if (end < 0) {
                break;
            }
            builder.delete(end, end + tokenLength);
            builder.delete(start, start + tokenLength);
            int spanEnd = end - tokenLength;
            for (CharacterStyle style : styles) {
                builder.setSpan(first ? style : CharacterStyle.wrap(style), start, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            first = false;
            start = builder.toString().indexOf(token, spanEnd);
        }
        return builder;
    }
}
