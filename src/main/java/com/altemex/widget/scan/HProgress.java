/*
 * Draws a horizontal pill-shaped percentage bar across the middle half of the view. Attributes are
 * read once at construction into the color, size and progress fields, and three paints are built
 * from them. onDraw then renders the outline, a fill proportional to progress/maxProgress and a
 * centered percent label. setProgress caps the value and schedules a redraw, and onMeasure falls
 * back to a 200dp by 20dp size.
 */
package com.altemex.widget.scan;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.altemex.R;
import com.altemex.Tools.Util.LogUtils;
import com.altemex.Tools.Util.ScreenUtils;

public class HProgress extends View {

    int outlineColor = 0xFFFFD98D;
    int progressColor = 0xFFF78500;
    int textColor = 0xFFF78500;
    /**
     * Field initializers run after the View constructor, so getContext() already works here; these
     * pixel values are only defaults that readAttributes may replace.
     */
    int cornerSize = ScreenUtils.dp2px(20,getContext());
    int textSize = ScreenUtils.dp2px(12,getContext());
    int maxProgress = 100;
    int progress = 0;

    Paint outlinePaint;
    Paint progressPaint;
    Paint textPaint;

    public HProgress(Context context) {
        this(context,null);
    }

    public HProgress(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public HProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes must be read before the paints are built, because each paint copies its color
        // and text size when it is created.
        readAttributes(attrs);
        outlinePaint = new Paint();
        outlinePaint.setColor(outlineColor);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStrokeWidth(2);
        outlinePaint.setStyle(Paint.Style.STROKE);

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        textPaint.setTextSize(textSize);
    }

    private void readAttributes(AttributeSet attrs) {
        //自定义属性来动态设置一系列的属性
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.HProgress);
        outlineColor = typedArray.getColor(R.styleable.HProgress_hpOutlineColor, outlineColor); //如果取不到 就给正常的一个值
        progressColor = typedArray.getColor(R.styleable.HProgress_hpProgressColor, progressColor);
        textColor = typedArray.getColor(R.styleable.HProgress_hpTextColor, textColor);
        // getDimension returns pixels; the cast truncates the fraction.
        cornerSize = (int) typedArray.getDimension(R.styleable.HProgress_hpCornerSize,cornerSize);
        textSize = (int) typedArray.getDimension(R.styleable.HProgress_hpTextSize,textSize);
        progress = typedArray.getInteger(R.styleable.HProgress_hpProgress,progress);
        maxProgress = typedArray.getInteger(R.styleable.HProgress_hpMaxProgress,maxProgress);
        typedArray.recycle();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // At zero nothing is drawn at all, not even the outline or a 0% label.
        if (getProgress() == 0){
            return;
        }

        // 外层边框
        RectF rectF = new RectF(getWidth()/4,0,getWidth()/4*3,cornerSize);
        // 圆角处理
        canvas.drawRoundRect(rectF,cornerSize/2,cornerSize/2, outlinePaint);


        // The fill is drawn only above 4 and ends at width/4 + width/2*progress/maxProgress in
        // integer math; for width 400, progress 30 and max 100 it runs from x 100 to 160.
        if (getProgress() > 4) {
            // 亮的部分的长度计算
            RectF progressRect = new RectF(getWidth()/4,0,getWidth()/4 + getWidth()/2 * getProgress() / maxProgress,cornerSize);
            canvas.drawRoundRect(progressRect,cornerSize/2,cornerSize/2, progressPaint);
        }

        /*
         * 字体的颜色
         * */
        // 值为 50 ，百分数为多少 ,就是占整个宽度的一半
        if (getProgress() > 50){
            // At 50 the fill's right edge reaches width/2, where the label is centered, so above
            // that the label switches to white over the fill.
            textPaint.setColor(getResources().getColor(R.color.scan_white));
        }else {
            textPaint.setColor(textColor);
        }

        String text = getProgress() + "%";
        // The CENTER alignment on textPaint centers the label at width/2; its baseline sits half
        // the text height above the bar bottom at cornerSize.
        canvas.drawText(text,getWidth()/2,cornerSize - ScreenUtils.getTextHeight(textPaint,text)/2,textPaint);
        LogUtils.e("onDraw: " + getWidth()/2 * getProgress()/ maxProgress);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width =  MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The spec sizes are used only for a side that is not wrap_content; when neither side is
        // wrap_content no branch below runs, and the default set first remains.
        int defaultWidth = ScreenUtils.dp2px(200,getContext());
        int defaultHeight = ScreenUtils.dp2px(20,getContext());

        /*
         * 设置正常的宽度
         * */
        setMeasuredDimension(defaultWidth,defaultHeight);


        // 设置宽高一起的时候
        if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT){
            setMeasuredDimension(defaultWidth,defaultHeight);

            // 如果仅仅是宽度是wrap_content
        }else if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT){
            setMeasuredDimension(defaultWidth,height);
        }else if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT){
            setMeasuredDimension(width,defaultHeight);
        }

    }

    /**
     * Values above maxProgress are capped; negative values are stored as given. postInvalidate
     * allows calls from a non-UI thread.
     */
    public void setProgress(int progress){
        if (progress > maxProgress) this.progress = maxProgress;
        else this.progress = progress;

        postInvalidate();
    }
}
