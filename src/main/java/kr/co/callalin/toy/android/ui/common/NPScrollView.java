/*
 * Both touch entry points return false while disabled, so the ScrollView neither takes touches
 * from its children nor scrolls itself. The flag starts false and can change at any time; it
 * governs touch only, not scrolling requested from code.
 */
package kr.co.callalin.toy.android.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/** A ScrollView that scrolls only once setScrollEnabled(true) was called. */
public class NPScrollView extends ScrollView {
    private boolean scrollEnabled = false;

    public NPScrollView(Context context) {
        super(context);
    }

    public NPScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onTouchEvent(ev);
    }
}
