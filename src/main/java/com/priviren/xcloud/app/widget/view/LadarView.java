/*
 * Draws an animated radar over a bitmap background: four concentric rings, a grey sweep gradient
 * that turns about the view's centre, and a centred tip line with a dot string below it that grows
 * and then resets. startScan posts a Runnable on a Handler bound to the constructing thread. The
 * Runnable adds 2 degrees, rebuilds the rotation matrix and invalidates, then reposts itself every
 * 10 ms while isRunning holds. onDraw reads that matrix together with the size saved in
 * onSizeChanged. The dots follow a frame counter in onDraw rather than wall time, so their pace
 * follows the redraw rate.
 */
package com.priviren.xcloud.app.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.priviren.xcloud.app.R;
import com.priviren.xcloud.app.tools.ScreenUtils;

/**
 * 雷达界面
 */
public class LadarView extends FrameLayout {

    private Context context;
    private Matrix matrix;
    private Paint circlePaint;
    private Paint pathPaint;
    private Paint textPaint;
    private boolean isRunning = false;
    private Handler handler = new Handler();
    private int viewW;
    private int viewH;
    /**
     * Accumulated rotation in degrees; it only grows, by 2 per tick, so one full turn takes 180
     * ticks.
     */
    private float start;
    private String tip = "我们正在为你扫描局域网内可绑定的路由器";
    private String[] waits = {".", "..", "...", "....", ".....", "......"};
    private Rect textbound = new Rect();
    private static final int TEXT_SPEED = 5;
    /**
     * Each tick replaces the matrix with a fresh rotation about the view centre, so only the
     * latest angle applies, then requests a redraw and reposts itself only while isRunning is set.
     */
    private Runnable task = new Runnable() {

        @Override
        public void run() {
            start += 2;
            matrix = new Matrix();
            matrix.setRotate(start, viewW / 2, viewH / 2);
            invalidate();
            if (isRunning) {
                handler.postDelayed(this, 10);
            }
        }
    };

    /**
     * Frame counter for the dot animation, incremented once per onDraw and wrapped back to 0 at
     * 30.
     */
    private int timer = 0;

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {

        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {

        super.onWindowFocusChanged(hasWindowFocus);
    }

    public LadarView(Context context, AttributeSet attrs) {

        super(context, attrs);
        this.context = context;
        initPaint();
        this.setBackgroundResource(R.mipmap.router_scan_bg_ladar);
        // The identity matrix lets onDraw concat it before startScan has ever run, leaving the
        // sweep unrotated.
        matrix = new Matrix();
    }

    private void initPaint() {

        circlePaint = new Paint();
        circlePaint.setStrokeWidth(3);
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(android.graphics.Color.parseColor("#eeffffff"));
        circlePaint.setStyle(Paint.Style.STROKE);

        pathPaint = new Paint();
        pathPaint.setStrokeWidth(2);
        pathPaint.setAntiAlias(true);
        pathPaint.setColor(0x9D00FF00);
        pathPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        // Text size is 15 sp converted to pixels, so the tip and dot widths measured later scale
        // with the user's font setting.
        textPaint.setTextSize(ScreenUtils.sp2px(context, 15));
        textPaint.setColor(0xFFFEFEFE);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Caches the tip's pixel bounds during measuring, before the first onDraw centres it.
        textPaint.getTextBounds(tip, 0, tip.length(), textbound);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        // Rings, sweep and pivot all derive from the view's size, which stays 0 until first
        // layout.
        viewW = this.getMeasuredWidth();
        viewH = this.getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        timer++;

        // Relies on textbound holding the tip's bounds, measured in onMeasure and after the dot
        // branches.
        int pointX = (viewW - textbound.width()) / 2;
        // Baselines sit 90 dp above the bottom for the tip and 60 dp for the dots, so the dots
        // appear 30 dp below the tip.
        int pointY = (int)(viewH - ScreenUtils.dp2px(context, 90));
        canvas.drawText(tip, 0, tip.length(), pointX, pointY, textPaint);

        // With TEXT_SPEED 5, timer below 5 draws waits[0], below 10 waits[1], and so on up to
        // waits[5] below 30; at 30 no dots are drawn and the cycle restarts.
        if (timer < TEXT_SPEED) {
            // Each branch measures its own dot string so that string, not the tip, is centred
            // horizontally.
            Rect waitR = new Rect();
            textPaint.getTextBounds(waits[0], 0, waits[0].length(), waitR);
            int X = (viewW - waitR.width()) / 2;
            int Y = (int)(viewH - ScreenUtils.dp2px(context, 60));
            canvas.drawText(waits[0], 0, waits[0].length(), X, Y, textPaint);
        } else if (timer < TEXT_SPEED * 2) {
            Rect waitR = new Rect();
            textPaint.getTextBounds(waits[1], 0, waits[1].length(), waitR);
            int X = (viewW - waitR.width()) / 2;
            int Y = (int)(viewH - ScreenUtils.dp2px(context, 60));
            canvas.drawText(waits[1], 0, waits[1].length(), X, Y, textPaint);
        } else if (timer < TEXT_SPEED * 3) {
            Rect waitR = new Rect();
            textPaint.getTextBounds(waits[2], 0, waits[2].length(), waitR);
            int X = (viewW - waitR.width()) / 2;
            int Y = (int)(viewH - ScreenUtils.dp2px(context, 60));
            canvas.drawText(waits[2], 0, waits[2].length(), X, Y, textPaint);
        } else if (timer < TEXT_SPEED * 4) {
            Rect waitR = new Rect();
            textPaint.getTextBounds(waits[3], 0, waits[3].length(), waitR);
            int X = (viewW - waitR.width()) / 2;
            int Y = (int)(viewH - ScreenUtils.dp2px(context, 60));
            canvas.drawText(waits[3], 0, waits[3].length(), X, Y, textPaint);
        } else if (timer < TEXT_SPEED * 5) {
            Rect waitR = new Rect();
            textPaint.getTextBounds(waits[4], 0, waits[4].length(), waitR);
            int X = (viewW - waitR.width()) / 2;
            int Y = (int)(viewH - ScreenUtils.dp2px(context, 60));
            canvas.drawText(waits[4], 0, waits[4].length(), X, Y, textPaint);
        } else if (timer < TEXT_SPEED * 6) {
            Rect waitR = new Rect();
            textPaint.getTextBounds(waits[5], 0, waits[5].length(), waitR);
            int X = (viewW - waitR.width()) / 2;
            int Y = (int)(viewH - ScreenUtils.dp2px(context, 60));
            canvas.drawText(waits[5], 0, waits[5].length(), X, Y, textPaint);
        } else {
            timer = 0;
        }
        // The next frame centres the tip on its own width.
        textPaint.getTextBounds(tip, 0, tip.length(), textbound);

        // Radii are fractions of the height only: for viewH 800 they are 40, 120, 220 and 360 px,
        // centred at (viewW / 2, viewH / 2) after integer division.
        canvas.drawCircle(viewW / 2, viewH / 2, viewH / 20, circlePaint);
        canvas.drawCircle(viewW / 2, viewH / 2, viewH * 3 / 20, circlePaint);
        canvas.drawCircle(viewW / 2, viewH / 2, viewH * 11 / 40, circlePaint);
        canvas.drawCircle(viewW / 2, viewH / 2, viewH * 9 / 20, circlePaint);

        // A new sweep gradient is built every frame, running around the centre from colour 0 to
        // the grey; its start direction is fixed, and the turning comes only from the matrix.
        Shader shader = new SweepGradient(viewW / 2, viewH / 2, 0, android.graphics.Color.parseColor("#cacaca"));
        pathPaint.setShader(shader);
        // Concatenating the matrix after the rings and text means only the filled sweep circle,
        // whose radius matches the outer ring, rotates.
        canvas.concat(matrix);
        canvas.drawCircle(viewW / 2, viewH / 2, viewH * 9 / 20, pathPaint);
    }

    public void startScan() {

        // The guard stops a second call from queueing a second copy of the task, which would add 4
        // degrees per 10 ms instead of 2.
        if (!isRunning) {
            isRunning = true;
            // Resetting timer makes the dots start again from a single dot.
            timer = 0;
            handler.post(task);
        }
    }

    @Override
    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();
        // Without this the task would keep reposting itself after the view has left the window.
        this.stopScan();
    }

    public void stopScan() {

        // Only clears the flag; a task already queued still runs once more and invalidates, then
        // stops rescheduling.
        isRunning = false;
    }
}
