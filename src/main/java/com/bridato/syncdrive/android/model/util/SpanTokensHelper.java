package com.bridato.syncdrive.android.model.util;

import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The screens' helper for texts with marked parts: the parts written between two tokens, for
 * example "Read the ##terms## first" with "##", lose their tokens and get the given styles (colour,
 * underline, bold, a click through a Member). The work is done by the transfer SDK's
 * com.minonia.mct.utils.SpanTokensHelper.
 */
@Singleton
public class SpanTokensHelper {

    /**
     * A click on a marked part of a text.
     */
    public abstract static class Member extends ClickableSpan {
    }

    @Inject
    public SpanTokensHelper() {
    }

    /**
     * Removes each pair of tokens from the text and sets the styles on the part between them.
     * Without styles only the tokens are removed.
     */
    public static CharSequence applySpans(CharSequence text, String token, CharacterStyle... styles) {
        return com.minonia.mct.utils.SpanTokensHelper.spanBetweenTokens(text, token, styles);
    }

    /**
     * Lets the clickable parts of the view's text receive taps.
     */
    public static void enableLinks(TextView view) {
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
