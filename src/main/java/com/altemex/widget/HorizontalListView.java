/*
 * Shows every row of a ListAdapter side by side in one line and scrolls them sideways by hand. A
 * data change, a new adapter or a new click listener makes rebuild drop all children and ask the
 * adapter for fresh ones. onMeasure then adds their natural widths into contentWidth, onLayout
 * places them left to right, and maxScroll turns contentWidth into the scroll limit that both
 * touch handlers check before moving. The two handlers share lastX to follow the finger.
 */
package com.altemex.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * An AdapterView that lays its adapter's rows out from left to right in one line. A drag sideways
 * scrolls the line when it is wider than the view; a tap on a row calls the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Both callbacks rebuild everything, because the view keeps no per-row state that could be
     * updated in place.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };
    /**
     * Sum of the children's measured widths without padding. onMeasure writes it and maxScroll
     * reads it, so the scroll limit is current only after a measure pass.
     */
    private int contentWidth = 0;
    private float lastX;
    private boolean dragging = false;
    private final int touchSlop;

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        // The old adapter is unregistered first so its later changes no longer rebuild this view.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private void rebuild() {
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                final int position = i;
                // No view is offered for reuse, so each rebuild creates one new row view per item.
                final View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                }
                // The click hook is attached only if a listener exists at this moment, which is
                // why setOnItemClickListener rebuilds; position is captured per row, so the
                // callback reports that row's index.
                if (getOnItemClickListener() != null) {
                    child.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            performItemClick(child, position, adapter.getItemId(position));
                        }
                    });
                }
                // Index -1 appends in adapter order, and true skips a layout request for each
                // child; the single requestLayout below covers them all.
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        super.setOnItemClickListener(listener);
        rebuild();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Rows get the parent's height as a ceiling, or no limit when the parent gives none. Their
        // width is always unspecified, so each row takes its natural width.
        int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
        int maxHeight = 0;
        contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            contentWidth += child.getMeasuredWidth();
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        int height = heightMode == MeasureSpec.EXACTLY ? heightSize : maxHeight + getPaddingTop() + getPaddingBottom();
        if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        // Only an unspecified width makes the view as wide as its content, for example rows of
        // 100, 150 and 200 with 10 padding each side give 470. Under EXACTLY or AT_MOST it takes
        // the whole offered width, and wider content is reached by scrolling.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? contentWidth + getPaddingLeft() + getPaddingRight()
                : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // Clamps the scroll to the new limit: after the data shrinks, a view scrolled to 300 with
        // a limit of 100 moves back to 100.
        scrollTo(Math.max(0, Math.min(getScrollX(), maxScroll())), 0);
    }

    private int maxScroll() {
        // Content plus padding beyond the visible width, never negative: 470 of content in a 300
        // wide view allows 170.
        return Math.max(0, contentWidth + getPaddingLeft() + getPaddingRight() - getWidth());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = ev.getX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && maxScroll() > 0
                && Math.abs(ev.getX() - lastX) > touchSlop) {
            // Stays true until the next DOWN, and from then on the rest of the gesture goes to
            // onTouchEvent instead of the children.
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && maxScroll() > 0) {
            // Moving the finger left raises the scroll: at scrollX 50 with lastX 200, a move to
            // 180 targets 70, which is then clamped to the range 0 to maxScroll.
            int target = (int) (getScrollX() + lastX - ev.getX());
            scrollTo(Math.max(0, Math.min(target, maxScroll())), 0);
            lastX = ev.getX();
            // Stops an enclosing scrolling parent from taking over the gesture once this view
            // scrolls.
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = ev.getX();
            // Claims a DOWN that reaches this view directly only when there is room to scroll, so
            // the later MOVEs arrive here; otherwise the event goes back to the parent.
            return maxScroll() > 0;
        }
        return super.onTouchEvent(ev);
    }
}
