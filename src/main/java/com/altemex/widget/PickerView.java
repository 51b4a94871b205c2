/*
 * Draws up to five values of a string list centred on the selected index, and changes that index
 * by touch. onMeasure asks for five rows of 40 dp. onDraw paints the selected value at the
 * vertical centre, with up to two neighbours on each side one row apart. onTouchEvent turns drags
 * and taps into calls to select, which clamps the index, redraws, and notifies the listener only
 * when the index really changes. setData and setSelected move the index without notifying anyone.
 */
package com.altemex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel that shows one value of a list large in its middle, with its neighbours above
 * and below. Dragging up or down moves the selection one value per row height; a tap on a
 * neighbour selects it. Every change of selection by touch is reported to the PickerSelectListener.
 */
public class PickerView extends View {

    public interface PickerSelectListener {
        void onSelect(String text);
    }

    private final List<String> data = new ArrayList<>();
    private int selected = 0;
    private PickerSelectListener selectListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downY;
    private float lastY;
    private boolean moved;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        setClickable(true);
    }

    public void setData(List<String> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        // Keeps the old index if it still fits, else clamps it to the last value; an empty list
        // leaves 0, which onDraw and onTouchEvent skip by returning early.
        selected = Math.max(0, Math.min(selected, data.size() - 1));
        invalidate();
    }

    public void setSelected(int index) {
        // An out-of-range index is ignored without any error or callback.
        if (index >= 0 && index < data.size()) {
            selected = index;
            invalidate();
        }
    }

    public void setOnSelectListener(PickerSelectListener listener) {
        this.selectListener = listener;
    }

    private float rowHeight() {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
    }

    private float sp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five rows tall: the selected row plus the two neighbours onDraw paints on each side.
        int wanted = (int) (rowHeight() * 5);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data.isEmpty()) {
            return;
        }
        float centerY = getHeight() / 2f;
        float row = rowHeight();
        for (int offset = -2; offset <= 2; offset++) {
            int index = selected + offset;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            boolean current = offset == 0;
            paint.setTextSize(current ? sp(22) : sp(16));
            // The selected value is drawn larger and darker; the neighbours are drawn smaller in a
            // lighter grey.
            paint.setColor(current ? 0xFF222222 : 0xFF888888);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Subtracting the mean of ascent and descent centres the glyphs on the row's middle
            // line instead of standing them on it.
            float baseline = centerY + offset * row - (fm.ascent + fm.descent) / 2;
            canvas.drawText(data.get(index), getWidth() / 2f, baseline, paint);
        }
    }

    private void select(int index) {
        index = Math.max(0, Math.min(index, data.size() - 1));
        // Because the index is clamped before the comparison, a drag past either end or a tap on
        // the selected row reports nothing.
        if (index != selected) {
            selected = index;
            invalidate();
            if (selectListener != null) {
                selectListener.onSelect(data.get(selected));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                lastY = downY;
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                // The cast truncates toward zero, so only whole rows count. With 40 px rows, a 90
                // px drag down gives 2 steps, moves lastY by 80, and keeps the remaining 10 px for
                // the next MOVE. Dragging down selects earlier values.
                int steps = (int) (dy / rowHeight());
                if (steps != 0) {
                    moved = true;
                    lastY += steps * rowHeight();
                    select(selected - steps);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    // A tap picks the row under the finger: in a 200 px tall view with 40 px rows,
                    // a tap at y 20 gives round(-80 / 40) = -2, the value two above the selection.
                    int offset = Math.round((event.getY() - getHeight() / 2f) / rowHeight());
                    select(selected + offset);
                }
                // Runs on every UP, after a drag as well as after a tap.
                performClick();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
