// Stand-in for ExpandableLayout (com.github.aakira:expandable-layout): a RelativeLayout shown when expanded and GONE when collapsed, without animation.
package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ExpandableRelativeLayout extends RelativeLayout {
    private boolean expanded;
    private ExpandableLayoutListener listener;

    // Starts collapsed unless the layout sets ael_expanded="true".
    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++)
            if ("ael_expanded".equals(attrs.getAttributeName(i))) expanded = attrs.getAttributeBooleanValue(i, false);
        if (!expanded) setVisibility(GONE);
    }

    public void setListener(ExpandableLayoutListener listener) {
        this.listener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggle() {
        if (expanded) collapse();
        else expand();
    }

    public void expand() {
        if (listener != null) {
            listener.onAnimationStart();
            listener.onPreOpen();
        }
        // Visibility and every callback change within this one call. The library animates the size
        // instead, and calls onAnimationEnd and onOpened or onClosed only when that animation
        // ends.
        expanded = true;
        setVisibility(VISIBLE);
        if (listener != null) {
            listener.onAnimationEnd();
            listener.onOpened();
        }
    }

    public void collapse() {
        if (listener != null) {
            listener.onAnimationStart();
            listener.onPreClose();
        }
        expanded = false;
        setVisibility(GONE);
        if (listener != null) {
            listener.onAnimationEnd();
            listener.onClosed();
        }
    }
}
