/*
 * Animates a radar-style scan screen. While scanning is true, onDraw draws expanding translucent
 * rings, a rotating frame, a center button with status text, a rising label and one marker per
 * entry in ScanSimpleActivity.scannedCameras, then calls invalidate to request the next frame. The
 * invalidate override passes the request on only while the window has focus, and
 * onWindowFocusChanged restarts the loop when focus returns. startScan and reset switch the
 * scanning flag and scanMode, which choose the text and marker style. A touch on the idle center
 * button posts a start event on the EventBus.
 */
package com.altemex.widget.scan;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.altemex.Bean.MessageEvent;
import com.altemex.R;
import com.altemex.Tools.Util.AppUtils;
import com.altemex.Tools.Util.LogUtils;
import com.altemex.Tools.Util.ScreenUtils;
import com.altemex.activity.ScanSimpleActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ScanView extends View {

    /**
     * Left at the Java default of 0, so MODE_SCAN is mode 0; the -1 set by the constructor and by
     * reset equals neither this nor MODE_ALT.
     */
    public static int MODE_SCAN;
    public static int MODE_ALT = 1;

    private int fillColor;      // 填充颜色
    private int ringColor;      // 边框颜色
    // 最初的散发开始的位置
    private float radius = 130;

    private int divisor = 3;   // 除数
    private Integer maxRadius = 1255;

    private int step = 10;
    private boolean scanning = false;
    /**
     * alphas and radii are parallel lists: index i holds one ring's alpha and its growth beyond
     * radius, and every add or remove below touches both, so their sizes stay equal.
     */
    private List<Integer> alphas = new ArrayList<>();
    private List<Integer> radii = new ArrayList<>();
    private Paint paint;
    private int rotation = 45;
    private String floatText = "扫描中";
    private  int textOffset = -100;
    private int posX = 0;
    private int posY = 0;
    private int scanMode;

    public ScanView(Context context) {
        this(context,null);
    }

    public ScanView(Context context, AttributeSet attrs) {
        this(context, attrs,-1);
    }

    public ScanView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // mode
        scanMode = -1;
        initPaint();
        //自定义属性来动态设置一系列的属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScanView,defStyle,0);
        // Without these attributes fillColor and ringColor stay 0.
        fillColor = typedArray.getColor(R.styleable.ScanView_scanFillColor,fillColor); //如果取不到 就给正常的一个值
        ringColor = typedArray.getColor(R.styleable.ScanView_scanRingColor,ringColor);
        radius = typedArray.getFloat(R.styleable.ScanView_scanRadius,radius);
        divisor = typedArray.getInt(R.styleable.ScanView_scanDivisor,divisor);
        maxRadius = typedArray.getInt(R.styleable.ScanView_scanMaxRadius,maxRadius);
        step = typedArray.getInt(R.styleable.ScanView_scanStep,step);
        typedArray.recycle();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        // Starting with one opaque ring of zero growth gives onDraw a last element to read from
        // radii.
        alphas.add(255);
        radii.add(0);
    }

    /**
     * Returns to idle with a single fresh ring. Because scanMode becomes -1, the idle text uses
     * the deep-analysis wording until setScanMode is called.
     */
    public void reset(){
        scanMode = -1;
        floatText = "扫描中";
        scanning = false;
        radii.clear();
        alphas.clear();
        alphas.add(255);
        radii.add(0);
        invalidate();
    }

    public void startScan(int mode){
        scanMode = mode;
        scanning = true;
        invalidate();
    }

    /**
     * Without window focus this also stops the self-driven frame loop at the end of onDraw, so the
     * animation pauses until onWindowFocusChanged calls this again.
     */
    @Override
    public void invalidate() {
        if (this.hasWindowFocus()){
            super.invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (scanning){
            // Each frame, every ring is drawn as a fill plus a red outline, then grows by step+10
            // pixels and loses step alpha. Alpha is floored at 1 and never reaches 0, so a ring
            // stops changing only once it reaches maxRadius.
            for (int i = 0; i < alphas.size() ; i++) {
                Integer alpha = alphas.get(i);
                paint.setColor(fillColor);

                paint.setAlpha(alpha);
                paint.setStyle(Paint.Style.FILL);
                Integer aRadius = radii.get(i);
                // 中心点的x，y坐标，中心点的半径长度，绘制的画笔
                canvas.drawCircle(getWidth() / 2, getHeight() / 9 * 7,radius + aRadius ,paint);
                paint.setStrokeWidth(ScreenUtils.dp2px(1,getContext()));
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(getResources().getColor(R.color.line_red));
                canvas.drawCircle(getWidth() / 2, getHeight() / 9 * 7,radius + aRadius ,paint);
                if (alpha > 0 && aRadius < maxRadius){
                    alphas.set(i,alpha - step > 0?alpha - step:1);
                    radii.set(i,aRadius + step + 10);
                }

            }

            // 如果最后一个圈的半径比小半还大
            if (radii.get(radii.size() -1) >= maxRadius/divisor ){
                // A new ring is added once the newest one reaches maxRadius/divisor. With the
                // defaults, 1255/3 = 418 and growth is 20 per frame, so this happens on the 21st
                // frame, at radius 420 with alpha 45.
                alphas.add(255);
                radii.add(0);
            }
            // Once ten rings exist, the oldest and largest one is dropped.
            if (radii.size() >= 10){
                radii.remove(0);
                alphas.remove(0);
            }
        }

        paint.setAlpha(255);
        paint.setColor(ringColor);
        RectF arc = new RectF();

        // halfRadius is a tenth of the width. All squares below are centered on (width/2,
        // height/9*7) in integer math; for example, a height of 900 gives 700.
        int halfRadius = getWidth()/10;
        int offset = ScreenUtils.dp2px(5,getContext());

        // 角度
        if (rotation >= 360) rotation = 0;
        // The frame angle advances 3 degrees per frame and wraps to 0 at 360. The sequence 0, 3, …
        // 45 hits 45 once per cycle; that frame draws no outer frame and moves only to 46, after
        // which 46, 49, … 358 step past 360 back to 0.
        if (scanning){
            // 角度为 45 时只前进一度，不画外框
            if (rotation != 45){
                // 外部阴影框
                paint.setStyle(Paint.Style.STROKE);
                arc.top = (getHeight() / 9 * 7) - halfRadius - offset;
                arc.bottom = (getHeight() / 9 * 7) + halfRadius + offset;
                arc.left = getWidth() / 2 - halfRadius - offset;
                arc.right = getWidth() / 2 + halfRadius + offset;
                // The canvas is rotated for this one frame and rotated back at once, so later
                // drawing is unaffected.
                canvas.rotate(rotation,getWidth() / 2,(getHeight() / 9 * 7));
                canvas.drawRoundRect(arc,30,30,paint);
                canvas.rotate(-rotation,getWidth() / 2,(getHeight() / 9 * 7));
                rotation +=3;
            }else rotation += 1;
        }

        // 另一个圈圈
        paint.setStyle(Paint.Style.STROKE);
        arc.top = (getHeight() / 9 * 7) - halfRadius - offset - 1;
        arc.bottom = (getHeight() / 9 * 7) + halfRadius + offset + 1;
        arc.left = getWidth() / 2 - halfRadius - offset - 1;
        arc.right = getWidth() / 2 + halfRadius + offset + 1;
        // This rotation stays in effect for the three squares below, drawing them as diamonds, and
        // is undone before the text.
        canvas.rotate(45,getWidth() / 2,(getHeight() / 9 * 7));
        canvas.drawRoundRect(arc,30,30,paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.scan_white));

        arc.top = (getHeight() / 9 * 7) - halfRadius - offset;
        arc.bottom = (getHeight() / 9 * 7) + halfRadius + offset;
        arc.left = getWidth() / 2 - halfRadius - offset;
        arc.right = getWidth() / 2 + halfRadius + offset;
        canvas.drawRoundRect(arc,30,30,paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ringColor);

        int radius = halfRadius;

        arc.top = (getHeight() / 9 * 7) - radius - 5;
        arc.bottom = (getHeight() / 9 * 7) + radius + 5;
        arc.left = getWidth() / 2 - radius - 5;
        arc.right = getWidth() / 2 + radius + 5 ;
        canvas.drawRoundRect(arc,22,22,paint);

        paint.setColor(getResources().getColor(R.color.scan_white));
        canvas.rotate(-45,getWidth() / 2,getHeight() / 9 * 7);

        paint.setTextSize(AppUtils.adjustFontSize(getContext().getResources().getDisplayMetrics().widthPixels,40));

        // 文字区域
        if (scanning) {
            // Each text is centered horizontally using its measured width. Only scanMode equal to
            // MODE_SCAN selects the scan wording, so every other mode, -1 included, gets the
            // deep-analysis text.
            if (scanMode == MODE_SCAN)
                canvas.drawText("扫描中", (getMeasuredWidth() - ScreenUtils.getTextWidth(paint,"扫描中"))/2, getHeight() / 9 * 7 + ScreenUtils.getTextHeight(paint,"扫")/3, paint);
            else {
                canvas.drawText("正在", (getMeasuredWidth() - ScreenUtils.getTextWidth(paint,"正在"))/2, getHeight() / 9 * 7 - ScreenUtils.getTextHeight(paint,"正")/3, paint);
                canvas.drawText("深度分析", (getMeasuredWidth() - ScreenUtils.getTextWidth(paint,"深度分析"))/2, getHeight() / 9 * 7 + ScreenUtils.getTextHeight(paint,"深")/3 * 4, paint);
            }
        }

        else {
              if (scanMode == MODE_SCAN) {
                canvas.drawText("开始", (getMeasuredWidth() - ScreenUtils.getTextWidth(paint,"开始"))/2, getHeight() / 9 * 7 - ScreenUtils.getTextHeight(paint,"开")/3, paint);
                canvas.drawText("扫描", (getMeasuredWidth() - ScreenUtils.getTextWidth(paint,"扫描"))/2, getHeight() / 9 * 7 + ScreenUtils.getTextHeight(paint,"开")/3 * 4, paint);
            } else {
                canvas.drawText("开始", (getMeasuredWidth() - ScreenUtils.getTextWidth(paint,"开始"))/2, getHeight() / 9 * 7 - ScreenUtils.getTextHeight(paint,"开")/3, paint);
                canvas.drawText("深度分析", (getMeasuredWidth() - ScreenUtils.getTextWidth(paint,"深度分析"))/2, getHeight() / 9 * 7 + ScreenUtils.getTextHeight(paint,"深")/3 * 4, paint);
            }

        }


        // 上方的提示文字
        paint.setColor(getResources().getColor(R.color.scan_label_text));
        // textOffset climbs by one each frame up to 0 and then wraps to -100. Since the label's y
        // subtracts textOffset, the label rises one pixel per frame. Frames where it equals -99
        // draw neither the label nor the markers.
        textOffset = textOffset < 0?textOffset + 1: -100;
        if (textOffset != -99 && scanning) {
            canvas.drawText(floatText,(getMeasuredWidth() - ScreenUtils.getTextWidth(paint,floatText))/2,getHeight() / 9 * 7 - (halfRadius + offset) * 2 - textOffset - ScreenUtils.dp2px(25,getContext()),paint);

            paint.setColor(getResources().getColor(R.color.line_red));
            // 两个摄像头的点
            for (int i = 0; i < ScanSimpleActivity.scannedCameras.size(); i++) {
                posX = getWidth() / ScanSimpleActivity.scannedCameras.size() / 2 * (i * 2 - 1); // 后面的*是左右两个点的方向

                posY = getHeight() / 9 * 7 - ScanSimpleActivity.scannedCameras.get(i).getApLissi();

                // The drawn position comes from each camera entry's own coordinates.
                posX = ScanSimpleActivity.scannedCameras.get(i).getPosX();
                posY = ScanSimpleActivity.scannedCameras.get(i).getPosY();


                // In MODE_SCAN each camera is a small red dot. In any other mode it is drawn 30dp
                // lower as a two-color disc labeled with its 1-based index.
                if (scanMode == MODE_SCAN) {
                    canvas.drawCircle(posX, posY, ScreenUtils.dp2px(3, getContext()), paint);
                } else {
                    // 移动目标圈
                    posY += ScreenUtils.dp2px(30,getContext());
                    paint.setColor(getResources().getColor(R.color.scan_target_moving));

                        canvas.drawCircle(posX, posY, ScreenUtils.dp2px(7, getContext()), paint);
                    paint.setColor(getResources().getColor(R.color.scan_target_number));

                        canvas.drawCircle(posX, posY, ScreenUtils.dp2px(5, getContext()), paint);

                        String tarNumber = Integer.toString(i + 1);

                        paint.setTextSize(ScreenUtils.dp2px(8, getContext()));
                        paint.setColor(getResources().getColor(R.color.scan_white));
                        canvas.drawText(tarNumber, posX - ScreenUtils.getTextWidth(paint,tarNumber) / 2, posY + ScreenUtils.getTextHeight(paint,tarNumber)/2, paint);

                }
            }
        }


        // Requesting another frame here is what keeps the animation running while scanning.
        if (scanning)
            this.invalidate();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Only a down event inside a 200-pixel square around the button center, while idle
                // and in MODE_SCAN, posts the start event; this view does not change its own state
                // here.
                if (x > (getWidth() / 2 - 100) && x < (getMeasuredWidth() / 2 + 100 ) && y > (getHeight() / 9 * 7 - 100) && y < (getHeight() / 9 * 7 + 100) && scanning == false && scanMode == MODE_SCAN){
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.simpleScanStart));
                }

                // The two top corner regions only log.
                if (x > ScreenUtils.dp2px(20,getContext()) && x < ScreenUtils.dp2px(60,getContext()) && y > ScreenUtils.dp2px(30,getContext()) && y < ScreenUtils.dp2px(70,getContext())){
                    LogUtils.e("====设置");
                }

                if (x > getWidth() - ScreenUtils.dp2px(60,getContext()) && x < getWidth() - ScreenUtils.dp2px(20,getContext()) && y > ScreenUtils.dp2px(30,getContext()) && y < ScreenUtils.dp2px(70,getContext())){
                    LogUtils.e("====疑问");
                }

        }

        // Returning true consumes every touch, wherever it lands.
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus){
            invalidate();
        }
    }

    public void setFloatText(String floatText) {
        this.floatText = floatText;
    }

    public void setScanMode(int scanMode) {
        this.scanMode = scanMode;
    }

    public void setTarPosY(int tarPosY) {
        this.posY = tarPosY;
    }
}
