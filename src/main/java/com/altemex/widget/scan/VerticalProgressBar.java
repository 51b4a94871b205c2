/*
 * Draws a vertical signal-strength gauge. It shows a caption, an arched outline whose side lines
 * run down to a baseline, and a gray scale of 51 bars. Bars are colored up to a peak value and, in
 * an orange-to-red gradient, up to the current progress, followed by percent markers and a scaled
 * icon. onMeasure stores the size that onDraw relies on, and setProgress and setEnable schedule a
 * redraw. The peak in maxProgress is raised during drawing and set directly by setMaxProgress.
 */
package com.altemex.widget.scan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.altemex.R;
import com.altemex.Tools.Util.AppUtils;

public class VerticalProgressBar extends View {
    /**
     * Set in onMeasure and read by onDraw; both stay 0 until the first measure pass.
     */
    private int viewWidth, viewHeight;
    private Paint paint;
    private int progress;
    private int maxProgress = 0;
    private boolean enabled = true;

    public VerticalProgressBar(Context context) {
        super(context);
        initPaint();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // In dp: every use converts it with dpToPx.
        int of = 5;

        Paint textPaint = new Paint();

        int textSize = 12;
        textPaint.setTextSize(dpToPx(textSize));
        textPaint.setColor(getResources().getColor(R.color.scan_label_text));
        // 居中计算
        canvas.drawText("信号强度",(viewWidth-measureTextWidth(textPaint,"信号强度"))>>1,dpToPx(of),textPaint);

        // From here on, of is 15dp, the top of the arch.
        of += 10;
        // 圆弧的大小
        int of1 = 21;
        int of2 = 40;

        int bottom = viewHeight/9*8;

        // 红色的线
        if (enabled) {
            paint.setColor(getResources().getColor(R.color.line_red));
        } else paint.setColor(getResources().getColor(R.color.bar_background));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(1));
        // left, top, right, bottom,
        float left = viewWidth/2 - dpToPx(of1);
        float right = viewWidth/2 + dpToPx(of1);
        float top = dpToPx(of);
        float bottom_pad = dpToPx(of+of2);
        // The arch box is 42dp wide and spans 15dp to 55dp in height; starting at 180 with a sweep
        // of 180 draws its upper half, from the left side over the top to the right.
        canvas.drawArc(new RectF(left,top,right,bottom_pad),180,180,false, paint);

        // 圆弧下边的两个直线
        int bottom_ = viewHeight/9*8;
        paint.setStyle(Paint.Style.FILL);
        // (of+of2-of)/2 is 20, so the side lines start at 55dp - 20dp = 35dp, the arch's vertical
        // middle, and run down to viewHeight/9*8.
        canvas.drawLine(left,bottom_pad - dpToPx((of+of2-of)/2),left,bottom,paint);
        canvas.drawLine(right,bottom_pad - dpToPx((of+of2-of)/2),right,bottom,paint);


        canvas.drawLine(viewWidth /4 ,bottom_,viewWidth /4 *3,bottom_,paint);

        // 文字
        int textSize_ = AppUtils.adjustFontSize(getContext().getResources().getDisplayMetrics().widthPixels,40);
        textPaint.setTextSize(textSize_);

        if (this.enabled)
            textPaint.setColor(getResources().getColor(R.color.text_enabled));
        else
            textPaint.setColor(getResources().getColor(R.color.text_disabled));

        canvas.drawText("强",viewWidth/4*3 + 20,viewWidth/2+20,textPaint);

        if (this.enabled)
            textPaint.setColor(getResources().getColor(R.color.line_red));
        else
            textPaint.setColor(getResources().getColor(R.color.text_disabled));

        canvas.drawText("弱",viewWidth/4*3 + 20,bottom_-10,textPaint);

        int tempOffset = 8;
        // 圆内的显示
        int insideLeft = viewWidth/4+(viewWidth/4)/5 + tempOffset;
        int insideRight = viewWidth/4*3-((viewWidth/4)/5) - tempOffset;

        // 刻度
        paint.setColor(getResources().getColor(R.color.bar_background));
        // Each even i draws a bar whose top is i/110 of the baseline distance above the baseline,
        // so even 100 leaves about 9 percent headroom. With a baseline of 800, i = 50 puts the bar
        // top near 436. Bar thickness is viewWidth/30.
        for (int i = 0; i <= 100; i++) {
            if (i%2 == 0) {
                float height = i / 110.0f * bottom_;
                canvas.drawRect(insideLeft, bottom_ - height, insideRight, bottom_ - height + viewWidth / 30, paint);
            }
        }

        paint.setColor(getResources().getColor(R.color.bar_peak));
        // The peak layer repaints the bars up to maxProgress over the gray scale before the
        // current value is drawn on top.
        for (int i = 0; i <= maxProgress; i++) {
            if (i%2 == 0) {
                float height = i / 110.0f * bottom_;
                canvas.drawRect(insideLeft, bottom_ - height, insideRight, bottom_ - height + viewWidth / 30, paint);
            }
        }

        // Negative progress is clamped to 0, and any positive value re-enables the gauge, even
        // after setEnable(false).
        if (progress <= 0) {
            progress = 0;
        } else enabled = true;

        for (int i = 0; i <= progress; i++) {
            // The peak only ever rises here. It is lowered only through setMaxProgress.
            if (maxProgress < progress) maxProgress = progress;

            if (i%2 == 0) {
                // The green channel falls from 166 at i = 0 to 66 at i = 100, shading the bars
                // from orange toward red.
                int color = Color.rgb(247, 166-i, 0);
                paint.setColor(color);

                float height = i / 110.0f * bottom_;

                canvas.drawRect(insideLeft, bottom_ - height, insideRight, bottom_ - height + viewWidth / 30, paint);
            }
        }

        // When enabled, the markers keep the color of the last gradient bar drawn.
        if (!enabled){
            paint.setColor(getResources().getColor(R.color.bar_background));
        }

        textSize_ = AppUtils.adjustFontSize(getContext().getResources().getDisplayMetrics().widthPixels,30);
        paint.setTextSize(textSize_);

        canvas.drawText(progress + "%",0,bottom_ - progress/110.0f*bottom_ - 15,paint);
        canvas.drawCircle(viewWidth/4,bottom_ - progress/110.0f*bottom_,5,paint);
        canvas.drawLine(0,bottom_-progress/110.0f*bottom_,viewWidth/4*3 + 20,bottom_-progress/110.0f*bottom_,paint);

        // 最大的显示
        if (maxProgress != progress) {
            // The peak marker is drawn only when it differs from the current value and uses the
            // same y formula.
            paint.setColor(getResources().getColor(R.color.bar_peak));

            canvas.drawText(maxProgress + "%", 0, bottom_ - maxProgress / 110.0f * bottom_ - 15, paint);
            canvas.drawCircle(viewWidth / 4, bottom_ - maxProgress / 110.0f * bottom_, 5, paint);
            canvas.drawLine(0, bottom_ - maxProgress / 110.0f * bottom_, viewWidth /4*3 +20, bottom_ - maxProgress / 110.0f * bottom_, paint);
        }

        // The icon is decoded and rescaled on every draw to a square three quarters of the view
        // width. It is centered horizontally, with its top a quarter of its height above the
        // baseline.
        Bitmap bitmap = BitmapFactory.decodeResource(this.enabled? getResources():getResources(),this.enabled?R.drawable.locate_enabled : R.drawable.locate_disabled);

        int wid = viewWidth/4*3;
        int height = wid;

        int widthBmp = bitmap.getWidth();
        int heightBmp = bitmap.getHeight();
        float widthScale = ((float) wid) / widthBmp;
        float heightScale = ((float) height) / heightBmp;

        Matrix matrix = new Matrix();
        matrix.postScale(widthScale,heightScale);

        bitmap = Bitmap.createBitmap(bitmap,0,0,widthBmp,heightBmp,matrix,true);
        canvas.drawBitmap(bitmap,(getWidth() - bitmap.getWidth())>>1,bottom_-(bitmap.getHeight()>>2),paint);

        paint.setColor(getResources().getColor(R.color.line_red));
        textSize_ = AppUtils.adjustFontSize(getContext().getResources().getDisplayMetrics().widthPixels,40);
        paint.setTextSize(textSize_);
    }

    /**
     * @param paint
     * 画笔
     * @param text
     * 文字
     * @return int 文字所占像素宽度
     */
    private int  measureTextWidth(Paint paint, String text) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.width();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = this.getMeasuredWidth();
        viewHeight = this.getMeasuredHeight();
    }

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public VerticalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public int dpToPx(int dp) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,getContext().getResources().getDisplayMetrics());
    }

    /**
     * Only the colors change; the drawn values stay.
     */
    public void setEnable(boolean enabled){
        this.enabled = enabled;
        postInvalidate();
    }

    /**
     * No redraw is requested, so the new peak appears on the next draw, and onDraw raises it again
     * if progress is higher.
     */
    public void setMaxProgress(int maxProgress){
        this.maxProgress = maxProgress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();

    }
}
