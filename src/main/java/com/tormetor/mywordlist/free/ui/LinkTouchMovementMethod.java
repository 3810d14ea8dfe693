/*
 * A link movement method that highlights a ClickableSpan only when the touch stays near where it
 * began. On ACTION_DOWN it records the text offset and span start in fields and stops parents from
 * intercepting the touch. Later events compare offsets, and any exception falls back to plain
 * LinkMovementMethod handling.
 */
package com.tormetor.mywordlist.free.ui;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkTouchMovementMethod extends LinkMovementMethod {

    private static final String TAG = "MWL LinkTouch";

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

        try {

            getPosition(widget, event);

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Keeps scrolling parents such as ViewPager from taking over the gesture while a
                // link is pressed.
                widget.getParent().requestDisallowInterceptTouchEvent(true);

                Selection.removeSelection(buffer);

                posStart = getPosition(widget, event);

                ClickableSpan pressedSpan = getPressedSpan(widget, buffer, event);

                start = buffer.getSpanStart(pressedSpan);

            } else {

                ClickableSpan pressedSpan = getPressedSpan(widget, buffer, event);

                int end = buffer.getSpanEnd(pressedSpan);

                int posEnd = getPosition(widget, event);

                // Offsets are character positions, not pixels. For example, with posStart 10 and
                // posEnd 95 the difference is 85, so the span is not highlighted.
                int min = Math.max(0, Math.min(posStart, posEnd));

                int max = Math.max(0, Math.max(posStart, posEnd));

                int aDiff = max - min;

                // Only highlight the span when the finger did not move far
                if (aDiff < 80) {
                    Selection.setSelection(buffer, start, end);
                }
                // The superclass still receives every non-down event, so clicks on links keep
                // working even when no highlight was set.
                super.onTouchEvent(widget, buffer, event);
            }
        } catch (Exception e) {
            super.onTouchEvent(widget, buffer, event);
        }

        // Returns true for every event, so the TextView always consumes the touch.
        return true;
    }

    /**
     * Converts the touch point to layout coordinates by removing padding and adding scroll, maps
     * it to a line and character offset, and returns the first span covering that offset, or null.
     */
    private ClickableSpan getPressedSpan(TextView widget, Spannable buffer,
                                         MotionEvent event) {

        int x = (int) event.getX();
        int y = (int) event.getY();

        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);

        int off = layout.getOffsetForHorizontal(line, x);

        ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

        if (link.length > 0 && positionWithinTag(off, buffer, link[0])) {
            return link[0];
        }

        return null;

    }

    private int getPosition(TextView widget, MotionEvent event) {

        int x = (int) event.getX();
        int y = (int) event.getY();

        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        return off;

    }

    /**
     * Both span ends count as inside.
     */
    private boolean positionWithinTag(int pos, Spannable p, Object tag) {

        return (pos >= p.getSpanStart(tag) && pos <= p.getSpanEnd(tag));

    }

    /**
     * Kept from the last ACTION_DOWN; before any down event both are 0.
     */
    private int posStart;
    private int start;
}
