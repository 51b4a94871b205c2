/*
 * Content pane of a CoordinatorMenu. While the menu is open it takes every touch away from its own
 * children and closes the menu when a finger lifts; otherwise touches pass through as in a normal
 * RelativeLayout.
 */
package com.altemex.widget.CoorDinatorMenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ContentView extends RelativeLayout {

    private CoordinatorMenu parent;

    public ContentView(Context context) {
        this(context, null);
    }

    public ContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override//这个在dispatch后，在onTouch之前，所以在menu唤出时,把这里的up事件处理掉
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (parent.isMenuOpen()) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Gets the intercepted events while the menu is open and consumes each one, so the whole
     * gesture stays here; only ACTION_UP calls closeMenu.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (parent.isMenuOpen()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                parent.closeMenu();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Must be called before any touch arrives, since both touch methods read parent;
     * CoordinatorMenu does this in onFinishInflate.
     */
    public void setParent(CoordinatorMenu parent) {
        this.parent = parent;
    }
}
