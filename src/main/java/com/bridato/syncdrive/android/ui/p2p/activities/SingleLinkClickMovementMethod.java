package com.bridato.syncdrive.android.ui.p2p.activities;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Movement method for a text that acts as one link: a tap on its link or icon span (an ImageSpan
 * such as the "i" info icon), or anywhere on a text without such spans, calls onLinkClicked.
 */
public abstract class SingleLinkClickMovementMethod extends LinkMovementMethod {

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            boolean hasLinks = buffer.getSpans(0, buffer.length(), ClickableSpan.class).length > 0
                    || buffer.getSpans(0, buffer.length(), ImageSpan.class).length > 0;
            boolean onLink = !hasLinks;
            Layout layout = widget.getLayout();
            if (hasLinks && layout != null) {
                int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                int line = layout.getLineForVertical(y);
                int offset = layout.getOffsetForHorizontal(line, x);
                onLink = buffer.getSpans(offset, offset, ClickableSpan.class).length > 0
                        || buffer.getSpans(offset, offset, ImageSpan.class).length > 0
                        // A tap just past the last character lands on the icon at the end.
                        || (offset > 0 && buffer.getSpans(offset - 1, offset, ImageSpan.class).length > 0);
            }
            if (onLink) {
                onLinkClicked();
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    /**
     * The link of the text was tapped.
     */
    protected abstract void onLinkClicked();
}
