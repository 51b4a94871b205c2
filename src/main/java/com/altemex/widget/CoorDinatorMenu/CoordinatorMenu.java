/*
 * Two-pane drawer layout: child 0 is a menu and child 1 is a ContentView that the user drags right
 * to reveal the menu, with ViewDragHelper tracking touches and settling. As the content moves,
 * DragCallback shifts the menu along behind it at a slower rate and updates a grey shade alpha
 * that drawChild paints over the content. openMenu and closeMenu animate the content to
 * maxDragDistance or 0; computeScroll steps that animation and records menuState once the content
 * rests at either end. onLayout reuses the last dragged offsets so that a relayout keeps both
 * panes in place, and menuState is carried across saved instance state.
 */
package com.altemex.widget.CoorDinatorMenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;
import android.support.v4.view.AbsSavedState;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class CoordinatorMenu extends FrameLayout {
    private View menuView;
    private ContentView contentView;

    private int menuLeft;
    private int contentLeft;

    private final int screenWidth;
    private final int screenHeight;
    private int menuOffset;     //menu视图初始的左偏移
    private int maxDragDistance;

    /**
     * 3 after a rightward move and 4 after a leftward one; it keeps its last value when dx is 0,
     * and it starts at 0, which makes a release do nothing.
     */
    private int dragDirection;
    private ViewDragHelper dragHelper;
    private int edgeThreshold;
    /**
     * Two hex digits of the shade's alpha, prefixed to 777777 in drawChild; "00" is fully
     * transparent while the menu is closed.
     */
    private String shadeAlpha="00";
    //标记当前菜单的打开状态
    private int menuState = 1;//1位初始状态

    public CoordinatorMenu(Context context) {
        this(context, null);
    }

    public CoordinatorMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Worked numbers for density 2 and a 1080 px wide screen: edgeThreshold 160, menuOffset 256,
     * maxDragDistance 1080 - 128 = 952; adding 0.5 before the int cast rounds to the nearest
     * pixel.
     */
    public CoordinatorMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float dp = getResources().getDisplayMetrics().density;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        edgeThreshold = (int) (80 * dp + 0.5f);
        menuOffset = (int) (128 * dp + 0.5f);

        menuLeft = -menuOffset;
        contentLeft = 0;
        maxDragDistance = screenWidth - (int) (64 * dp + 0.5F);
        // EDGE_LEFT makes drags that start at the left edge call onEdgeDragStarted.
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    /**
     * Starts a settle of the content back to 0; the posted frame calls computeScroll, which keeps
     * stepping the animation until it ends.
     */
    public void closeMenu() {
        dragHelper.smoothSlideViewTo(contentView, 0, 0);
        ViewCompat.postInvalidateOnAnimation(CoordinatorMenu.this);
    }

    public boolean isMenuOpen() {
        return menuState == 2;
    }

    /**
     * Same as closeMenu but settles at maxDragDistance, which computeScroll then records as state
     * 2.
     */
    public void openMenu() {
        dragHelper.smoothSlideViewTo(contentView, maxDragDistance, 0);
        ViewCompat.postInvalidateOnAnimation(CoordinatorMenu.this);
    }

    /**
     * menuState changes only when the content sits exactly at 0 or at maxDragDistance, so mid-drag
     * or mid-animation it keeps its previous value.
     */
    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
        if (contentView.getLeft() == 0) {
            menuState = 1;
        } else if (contentView.getLeft() == maxDragDistance) {
            menuState=2;
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Clips the menu to the strip left of the content's edge, so the menu is painted only
        // where it is uncovered; the local contentLeft shadows the field.
        int index = canvas.save();
        int height = getHeight();
        int contentLeft = contentView.getLeft();
        if (child == menuView) {
            canvas.clipRect(0, 0, contentLeft, height);
        }
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(index);

        // The shade is painted after each child, so the last layer over the content, from its left
        // edge to the screen's right edge, is grey at shadeAlpha.
        int right = contentView.getLeft();
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#" + shadeAlpha + "777777"));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(right, 0, screenWidth, screenHeight, paint);

        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child 0 must be the menu and child 1 a ContentView, or the cast fails; the menu is
        // widened to maxDragDistance, which leaves a 128 px right margin in the constructor
        // example.
        menuView = getChildAt(0);
        MarginLayoutParams lp = (MarginLayoutParams) menuView.getLayoutParams();
        lp.width = maxDragDistance;
        lp.rightMargin = screenWidth - maxDragDistance;
        menuView.setLayoutParams(lp);

        contentView = (ContentView) getChildAt(1);
        contentView.setParent(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        MarginLayoutParams lp = (MarginLayoutParams) menuView.getLayoutParams();
        lp.width = maxDragDistance;
        lp.rightMargin = screenWidth - maxDragDistance;
        menuView.setLayoutParams(lp);
        // Uses the dragged positions so a relayout keeps the current menu and content offsets.
        // Children are placed relative to this view, so they span 0 to its height b - t.
        menuView.layout(menuLeft, 0, menuLeft + maxDragDistance, b - t);
        contentView.layout(contentLeft, 0, contentLeft + screenWidth, b - t);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State from another class goes straight to the superclass; only a saved open state calls
        // openMenu, which animates from the current position rather than jumping.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        if (savedState.menuState == 2) {
            openMenu();
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.menuState = this.menuState;
        return savedState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps the rest of the gesture coming here, so the helper sees every move
        // and the final up.
        dragHelper.processTouchEvent(event);
        return true;
    }

    /**
     * Writes menuState into the Parcel after the superclass state; the reading constructor must
     * keep the same order as writeToParcel.
     */
    protected static class SavedState extends AbsSavedState {
        int menuState;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in, ClassLoader loader) {
            super(in, loader);
            menuState = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(menuState);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = ParcelableCompat
                .newCreator(new ParcelableCompatCreatorCallbacks<SavedState>() {
                            @Override
                            public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                                return new SavedState(in, loader);
                            }

                            @Override
                            public SavedState[] newArray(int size) {
                                return new SavedState[size];
                            }
                        }
                );
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (left < 0) {
                return 0;
            }
            if (left > maxDragDistance) {
                return maxDragDistance;
            }
            return left;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return 1;
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            dragHelper.captureChildView(contentView, pointerId);
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            if (capturedChild == menuView) {
                dragHelper.captureChildView(contentView, activePointerId);
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            contentLeft = left;
            if (dx > 0) {
                dragDirection = 3;
            } else if (dx < 0) {
                dragDirection = 4;
            }
            float scale = ((float)(maxDragDistance - menuOffset) / (float) maxDragDistance);
            int offset = (int) (left * scale);
            menuLeft = left -(menuOffset + offset);
            menuView.layout(menuLeft, menuView.getTop(), menuLeft+ maxDragDistance, menuView.getBottom());

            // Alpha grows with left: it is 0 at left 0, and at left 952 of 1080 it is 255 -
            // round(128/1080*255) = 225, hex e1; values under 16 get a leading zero so parseColor
            // always sees two alpha digits.
            int alpha =  255 - Math.round((float)(screenWidth - left)/screenWidth * 255 ) ;

            shadeAlpha = alpha < 16 ? "0" + Integer.toHexString(alpha) : Integer.toHexString(alpha);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            if (dragDirection == 3) {
                // 往右滑动
                if (xvel > 1500 || contentView.getLeft() > edgeThreshold) {
                    openMenu();
                } else {
                    closeMenu();
                }
            } else if(dragDirection == 4) {
                if (xvel < -1500 || contentView.getLeft() < maxDragDistance - edgeThreshold) {
                    closeMenu();
                } else {
                    openMenu();
                }
            }
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return contentView == child || menuView == child;
        }
    }
}
