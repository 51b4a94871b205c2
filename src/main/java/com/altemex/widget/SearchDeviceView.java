/*
 * Custom view that draws a device-search status picture chosen by step. While searching it shows
 * an animated rotating square with moving dots and a label that changes colour; for found, not
 * found, disconnected and connected it shows a scaled status bitmap with a caption. setStep and
 * setFoundNum change what the next draw shows. The searching picture keeps itself running by
 * requesting another frame at the end of each draw, advancing rotation and direction as it goes.
 * Wrap-content sides measure as 200 px.
 */
package com.altemex.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.altemex.R;
import com.altemex.Tools.Util.LogUtils;
import com.altemex.Tools.Util.ScreenUtils;

public class SearchDeviceView extends View {

    private Paint paint;
    /**
     * Angle of the swinging square in degrees; it starts at 45 and is advanced inside draw, so its
     * speed follows the frame rate.
     */
    private int rotation = 45;
    /**
     * 1 while rotation rises and 0 while it falls; it also picks the label colour.
     */
    private int direction = 1;

    /**
     * Values matched by draw; any other step, including the initial 0, draws only what View.draw
     * paints.
     */
    public static int searchingStep = 1;
    public static int foundStep = 2;
    public static int notFoundStep = 3;
    public static int disconnectedStep = 4;
    public static int connectedStep = 5;
    /**
     * Each view keeps its own current step, set through setStep.
     */
    private int step = 0;

    private int foundNum = 0;

    public SearchDeviceView(Context context) {
        super(context);
        initPaint();
    }

    public SearchDeviceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public SearchDeviceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public SearchDeviceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    /**
     * Height of the text's bounding box at the paint's current size, used to lift captions off the
     * bottom edge.
     */
    private int getTextHeight(Paint p, String msg) {
        Rect rect = new Rect();
        p.getTextBounds(msg, 0, msg.length(), rect);
        return rect.height();
    }

    /**
     * One Paint serves all drawing; draw sets its style and colour before each shape because
     * earlier shapes leave them changed.
     */
    private void initPaint() {
        paint = new Paint();

        paint.setColor(getResources().getColor(R.color.colorAccent));
        paint.setAntiAlias(true);
    }

    /**
     * Bounding-box width, used to centre captions horizontally.
     */
    private int getTextWidth(Paint p, String msg) {
        Rect rect = new Rect();
        p.getTextBounds(msg, 0, msg.length(), rect);
        return rect.width();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        RectF frame = new RectF();
        // Half-size of the rotated squares: a quarter of the width plus 10 px, e.g. 85 for a 300
        // px wide view.
        int length = getWidth() / 4;

        int padding = 10;
        length += padding;

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.colorAccent));
        paint.setTextSize(ScreenUtils.dp2px(14, getContext()));
        if (step == searchingStep) {
            //画图形
            //画外框
            canvas.rotate(rotation, getWidth() / 2, getHeight() / 2);
            // The outline is one pixel bigger on every side than the fill painted over it, leaving
            // a one-pixel border.
            frame.top = getHeight() / 2 - length - 1;
            frame.bottom = getHeight() / 2 + length + 1;
            frame.left = getWidth() / 2 - length - 1;
            frame.right = getWidth() / 2 + length + 1;
            canvas.drawRoundRect(frame, 30, 30, paint);

            //填充
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getResources().getColor(R.color.loading_icons_bg));
            frame.top = getHeight() / 2 - length;
            frame.bottom = getHeight() / 2 + length;
            frame.left = getWidth() / 2 - length;
            frame.right = getWidth() / 2 + length;
            canvas.drawRoundRect(frame, 30, 30, paint);

            canvas.rotate(-rotation, getWidth() / 2, getHeight() / 2);

            //阴影效果,层层叠叠
            if (rotation != 45) {
                paint.setStyle(Paint.Style.STROKE);
                frame.top = getHeight() / 2 - length;
                frame.bottom = getHeight() / 2 + length;
                frame.left = getWidth() / 2 - length;
                frame.right = getWidth() / 2 + length;
                canvas.rotate(rotation, getWidth() / 2, getHeight() / 2);
                canvas.drawRoundRect(frame, 30, 30, paint);

                canvas.rotate(-rotation, getWidth() / 2, getHeight() / 2);

                // From 45 the first frame steps to 46; after that rotation moves by 3, turns at 91
                // and at -2, and never lands on 45 again, so the else branch runs only once per
                // view.
                rotation = direction == 1 ? rotation + 3 : rotation - 3;
                if (rotation >= 90)
                    direction = 0;
                if (rotation <= 0)
                    direction = 1;
            } else {
                rotation = rotation + 1;
            }

            // A fixed square at 45 degrees is drawn over the swinging one, so the swinging square
            // shows only where it sticks out.
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(getResources().getColor(R.color.colorAccent));
            frame.top = getHeight() / 2 - length - 1;
            frame.bottom = getHeight() / 2 + length + 1;
            frame.left = getWidth() / 2 - length - 1;
            frame.right = getWidth() / 2 + length + 1;
            canvas.rotate(45, getWidth() / 2, getHeight() / 2);
            canvas.drawRoundRect(frame, 30, 30, paint);

            //填充
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getResources().getColor(R.color.loading_icons_bg));
            frame.top = getHeight() / 2 - length;
            frame.bottom = getHeight() / 2 + length;
            frame.left = getWidth() / 2 - length;
            frame.right = getWidth() / 2 + length;
            canvas.drawRoundRect(frame, 30, 30, paint);

            //画内框
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getResources().getColor(R.color.colorAccent));
            // Inner square with half-size width/4 + 5, i.e. 80 for a 300 px view, filled in the
            // accent colour inside the 85 px fill.
            frame.top = getHeight() / 2 - getWidth() / 4 - 5;
            frame.bottom = getHeight() / 2 + getWidth() / 4 + 5;
            frame.left = getWidth() / 2 - getWidth() / 4 - 5;
            frame.right = getWidth() / 2 + getWidth() / 4 + 5;
            canvas.drawRoundRect(frame, 30, 30, paint);
            canvas.rotate(-45, getWidth() / 2, getHeight() / 2);

            //画圆点
            paint.setColor(getResources().getColor(R.color.white));
            // Centre dot radius is width/30, 10 for a 300 px view; the side dots are 5 px smaller.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 30, paint);

            // The side dots spread with rotation: for width 300 the span is 150 - 100 = 50, so
            // rotation 90 puts them 50 px from the centre and rotation 45 puts them 25 px away.
            int tx = (getWidth() / 2 - getWidth() / 3) * rotation / 90;
            canvas.drawCircle(getWidth() / 2 - tx, getHeight() / 2, getWidth() / 30 - 5, paint);
            canvas.drawCircle(getWidth() / 2 + tx, getHeight() / 2, getWidth() / 30 - 5, paint);

            //画文字
            paint.setColor(direction == 1 ? getResources().getColor(R.color.TextNormal)
                    : getResources().getColor(R.color.TextGray));
            // The label colour switches with direction, so it alternates on each swing; the
            // baseline sits one text height above the bottom, lowered by 5 dp.
            canvas.drawText("搜索 Terrabit 设备中…", (getWidth() - getTextWidth(paint, "搜索 Terrabit 设备中…")) / 2, getHeight() - getTextHeight(paint, "搜索 Terrabit 设备中…") + ScreenUtils.dp2px(5, getContext()), paint);

            // Requests the next frame, which keeps the animation going while step stays at
            // searchingStep.
            invalidate();
        }
        if (step == foundStep) {
            Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.dig_success);

            // Target side of the picture: 300/5*4 = 240 for a 300 px view, by integer division.
            int newWidth = getWidth() / 5 * 4;

            // 计算缩放比例
            float scaleWidth = ((float) newWidth) / b.getWidth();
            // Both axes scale to newWidth, so the picture ends up square whatever the bitmap's
            // aspect.
            float scaleHeight = ((float) newWidth) / b.getHeight();

            // 取得想要缩放的matrix参数
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);

            // 得到新的图片
            Bitmap scaled = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
                    b.getHeight(), matrix, true);

            // Centred horizontally and placed a quarter of the leftover height from the top; the
            // caption baseline is one text height above the bottom, plus 10 px.
            canvas.drawBitmap(scaled, (getWidth() - scaled.getWidth()) / 2, (getHeight() - scaled.getHeight()) / 4, paint);

            String msg = "搜索到" + foundNum + "台Terrabit设备";
            paint.setColor(getResources().getColor(R.color.TextGray));
            canvas.drawText(msg, (getWidth() - getTextWidth(paint, msg)) / 2, getHeight() - getTextHeight(paint, msg) + 10, paint);

        }
        if (step == notFoundStep) {
            // Same layout as the found step, with the failure image and an error-coloured caption.
            Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.dig_failure);

            int newWidth = getWidth() / 5 * 4;

            // 计算缩放比例
            float scaleWidth = ((float) newWidth) / b.getWidth();
            float scaleHeight = ((float) newWidth) / b.getHeight();

            // 取得想要缩放的matrix参数
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);

            // 得到新的图片
            Bitmap scaled = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
                    b.getHeight(), matrix, true);

            canvas.drawBitmap(scaled, (getWidth() - scaled.getWidth()) / 2, (getHeight() - scaled.getHeight()) / 4, paint);

            String msg = "未搜索到 Terrabit 设备";
            paint.setColor(getResources().getColor(R.color.ERROR));
            canvas.drawText(msg, (getWidth() - getTextWidth(paint, msg)) / 2, getHeight() - getTextHeight(paint, msg) + 10, paint);

        }
        if (step == disconnectedStep) {
            // Uses the same image as the not-found step; only the caption text differs.
            Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.dig_failure);

            int newWidth = getWidth() / 5 * 4;

            // 计算缩放比例
            float scaleWidth = ((float) newWidth) / b.getWidth();
            float scaleHeight = ((float) newWidth) / b.getHeight();

            // 取得想要缩放的matrix参数
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);

            // 得到新的图片
            Bitmap scaled = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
                    b.getHeight(), matrix, true);

            canvas.drawBitmap(scaled, (getWidth() - scaled.getWidth()) / 2, (getHeight() - scaled.getHeight()) / 4, paint);

            String msg = "连接已断开";
            paint.setColor(getResources().getColor(R.color.ERROR));
            canvas.drawText(msg, (getWidth() - getTextWidth(paint, msg)) / 2, getHeight() - getTextHeight(paint, msg) + 10, paint);

        }
        if (step == connectedStep) {
            Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.dig_connected);

            // The connected picture is smaller: 300/4*3 = 225 for a 300 px view.
            int newWidth = getWidth() / 4 * 3;

            // 计算缩放比例
            float scaleWidth = ((float) newWidth) / b.getWidth();
            float scaleHeight = ((float) newWidth) / b.getHeight();

            // 取得想要缩放的matrix参数
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);

            // 得到新的图片
            Bitmap scaled = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
                    b.getHeight(), matrix, true);

            canvas.drawBitmap(scaled, (getWidth() - scaled.getWidth()) / 2, (getHeight() - scaled.getHeight()) / 4, paint);

            String msg = "已连接 Terrabit 设备";
            paint.setColor(getResources().getColor(R.color.colorAccent));
            canvas.drawText(msg, (getWidth() - getTextWidth(paint, msg)) / 2, getHeight() - getTextHeight(paint, msg) + 10, paint);

        }
    }

    /**
     * Also called from draw at the end of each searching frame.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        hasWindowFocus();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        if (this.getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT && this.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            this.setMeasuredDimension(200, 200);
        } else if (this.getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            this.setMeasuredDimension(200, heightSpecSize);
        } else if (this.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            this.setMeasuredDimension(widthSpecSize, 200);
        }

    }

    /**
     * Takes effect on the next draw, such as the one setStep posts.
     */
    public void setFoundNum(int num) {
        foundNum = num;
    }

    /**
     * postInvalidate lets callers set the step from any thread; the value should be one of the
     * step constants.
     */
    public void setStep(int step) {
        LogUtils.e("setStep: "+step);
        this.step = step;
        postInvalidate();
    }
}
