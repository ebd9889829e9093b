/*
 * Draws a full-screen radar on a SurfaceView from its own thread: a stretched background bitmap,
 * five white rings, a sweep bitmap that turns 5 degrees per frame, a centred logo, and the same
 * tip-and-dots text as LadarView. Sizes come from the display metrics rather than the view: init
 * scales ring radii and the sweep bitmap from a 720-pixel-wide reference, and the drawing height
 * is reduced by the status bar height found in onSizeChanged. surfaceCreated starts the drawing
 * thread if none is alive, and surfaceDestroyed or stopScan ends it by clearing isPaint and
 * interrupting it. isPaint, statusBarHeight and textbound are written on the UI thread and read by
 * the drawing thread.
 */
package com.priviren.xcloud.app.widget.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.priviren.xcloud.app.R;
import com.priviren.xcloud.app.tools.ScreenUtils;

@SuppressWarnings("deprecation")
public class LadarViewNew extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    /** 绘图线程是否继续运行的标记 */
    private boolean isPaint = true;
    /** 圆环及图片画笔 */
    private Paint paint;
    /** 雷达扫描动画 */
    private Matrix matrix;
    /** 雷达扫描图片 */
    private Bitmap laderPath;
    /** 雷达背景 */
    private Bitmap laderBg;
    /** 雷达logo */
    private Bitmap laderPLog;
    /** 图标旋转角度 */
    private int degree = 0;
    /** 根据不同手机，适配下状态栏高度 */
    int statusBarHeight;
    /** 绘图线程 */
    private Thread paintThread;
    /** 雷达控件上下文环境 */
    private Context context;

    /**
     * Screen size in pixels, fixed at construction; positions and radii derive from these rather
     * than from the view's measured size.
     */
    private int scrrenW;
    private int scrrenH;

    private float scaleX;
    private float scaleY;

    private int oneCircle;
    private int twoCircle;
    private int threeCircle;
    private int fourCircle;
    private int fiveCircle;

    private int pathShowW;
    private int pathShowH;


    private Paint textPaint;
    private String tip =  "我们正在为你扫描局域网内可绑定的路由器";
    private String[] waits = {".", "..", "...", "....", ".....", "......"};
    private Rect textbound = new Rect();
    private static final int TEXT_SPEED = 5;

    /** 表示surface是否是新建的*/
    private boolean isCreateHolder = false;
    private int timer = 0;

    public LadarViewNew(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public LadarViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        getHolder().addCallback(this);
        scrrenW = context.getResources().getDisplayMetrics().widthPixels;
        scrrenH = context.getResources().getDisplayMetrics().heightPixels;

        // Each reference diameter is scaled by screen width over 720, truncated, then halved. On a
        // 1080 px screen the factor is 1.5, giving radii of 120, 228, 399, 614 and 913 px.
        oneCircle = (int) (161 * ((double) scrrenW / 720)) / 2;
        twoCircle = (int) (305 * ((double) scrrenW / 720)) / 2;
        threeCircle = (int) (533 * ((double) scrrenW / 720)) / 2;
        fourCircle = (int) (819 * ((double) scrrenW / 720)) / 2;
        fiveCircle = (int) (1218 * ((double) scrrenW / 720)) / 2;

        laderPath = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ladar_scan_path);
        // The sweep bitmap is rescaled to a square as wide as the fourth ring's diameter (1228 px
        // in the example above), so it fills that ring when centred.
        laderPath = Bitmap.createScaledBitmap(laderPath, fourCircle * 2, fourCircle * 2, true);

        laderBg = BitmapFactory.decodeResource(context.getResources(), R.mipmap.lader_scan_bg);
        // Background and logo keep their decoded size; the background is stretched at draw time
        // and the logo is drawn unscaled.
        laderPLog = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ladar_scan_logo);

        matrix = new Matrix();
        paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        // This single stroked white paint serves the rings and, with bitmap filtering on, the
        // background and logo.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(ScreenUtils.sp2px(context, 15));
        textPaint.setColor(0xFFFEFEFE);

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
       // A surface recreated while the old loop is still alive does not start a second one;
       // isPaint is reset first because stopScan may have cleared it.
       if (paintThread == null || !paintThread.isAlive()) {
            isPaint = true;
            paintThread = new Thread(this);
            paintThread.start();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isCreateHolder = false;
        // Stopping here keeps the loop from drawing after the surface is gone.
        this.stopScan();
    }

    @Override
    public void run() {
        // Each new thread starts the sweep angle and dot counter from zero.
        degree = 0;
        timer = 0;
        while (isPaint) {
            // lockCanvas returns null when the surface is not ready; that pass draws nothing and
            // the loop tries again.
            Canvas canvas = this.getHolder().lockCanvas();
            if (canvas != null) {
                try {
                    timer++;
                    // The drawable height excludes the status bar; the background is stretched to
                    // that rectangle and the rings are centred in it.
                    Rect rectBg = new Rect(0, 0, scrrenW, scrrenH - statusBarHeight);
                    canvas.drawBitmap(laderBg, null, rectBg, paint);
                    canvas.drawCircle(scrrenW / 2, (scrrenH - statusBarHeight) / 2, oneCircle, paint);
                    canvas.drawCircle(scrrenW / 2, (scrrenH - statusBarHeight) / 2, twoCircle, paint);
                    canvas.drawCircle(scrrenW / 2, (scrrenH - statusBarHeight) / 2, threeCircle, paint);
                    canvas.drawCircle(scrrenW / 2, (scrrenH - statusBarHeight) / 2, fourCircle, paint);
                    canvas.drawCircle(scrrenW / 2, (scrrenH - statusBarHeight) / 2, fiveCircle, paint);

                    // 5 degrees per frame, wrapped at 360, so a full turn takes 72 frames.
                    degree += 5;
                    degree = degree % 360;

                    // Rotating about the bitmap's own centre has to come before the translation,
                    // which then moves the turned bitmap so its centre lands on the screen centre;
                    // with a 1080 px screen and a 1228 px bitmap, dx is 540 - 614 = -74. The
                    // negative angle turns the sweep the opposite way from LadarView's.
                    matrix.postRotate(-degree, laderPath.getWidth() / 2, laderPath.getHeight() / 2);

                    int dx = (scrrenW / 2 - laderPath.getWidth() / 2);
                    int dy = ((scrrenH - statusBarHeight) / 2 - laderPath.getHeight() / 2);
                    matrix.postTranslate(dx, dy);

                    canvas.drawBitmap(laderPath, matrix, null);

                    canvas.drawBitmap(laderPLog, (scrrenW / 2 - laderPLog.getWidth() / 2),
                            (scrrenH - statusBarHeight) / 2 - laderPLog.getHeight() / 2, paint);

                    // textbound holds the tip's bounds, re-measured at the end of each frame; the
                    // first frame uses the value from onSizeChanged.
                    int pointX = (scrrenW - textbound.width()) / 2;
                    // The text baselines sit 90 dp and 60 dp above the full screen height, not the
                    // status-bar-reduced height used for the rings.
                    int pointY = (int)(scrrenH - ScreenUtils.dp2px(context, 90));
                    canvas.drawText(tip, 0, tip.length(), pointX, pointY, textPaint);

                    // Same mapping as LadarView: timer below 5 draws waits[0], below 10 waits[1],
                    // up to waits[5] below 30; at 30 timer returns to 0.
                    if (timer < TEXT_SPEED){
                        Rect waitR = new Rect();
                        textPaint.getTextBounds(waits[0], 0, waits[0].length(), waitR);
                        int X = (scrrenW - waitR.width()) / 2;
                        int Y = (int)(scrrenH - ScreenUtils.dp2px(context, 60));
                        canvas.drawText(waits[0], 0, waits[0].length(), X, Y, textPaint);
                    }else if (timer < TEXT_SPEED * 2){
                        Rect waitR = new Rect();
                        textPaint.getTextBounds(waits[1], 0, waits[1].length(), waitR);
                        int X = (scrrenW - waitR.width()) / 2;
                        int Y = (int)(scrrenH - ScreenUtils.dp2px(context, 60));
                        canvas.drawText(waits[1], 0, waits[1].length(), X, Y, textPaint);
                    }else if (timer < TEXT_SPEED * 3){
                        Rect waitR = new Rect();
                        textPaint.getTextBounds(waits[2], 0, waits[2].length(), waitR);
                        int X = (scrrenW - waitR.width()) / 2;
                        int Y = (int)(scrrenH - ScreenUtils.dp2px(context, 60));
                        canvas.drawText(waits[2], 0, waits[2].length(), X, Y, textPaint);
                    }else if (timer < TEXT_SPEED * 4){
                        Rect waitR = new Rect();
                        textPaint.getTextBounds(waits[3], 0, waits[3].length(), waitR);
                        int X = (scrrenW - waitR.width()) / 2;
                        int Y = (int)(scrrenH - ScreenUtils.dp2px(context, 60));
                        canvas.drawText(waits[3], 0, waits[3].length(), X, Y, textPaint);
                    }else if (timer < TEXT_SPEED * 5){
                        Rect waitR = new Rect();
                        textPaint.getTextBounds(waits[4], 0, waits[4].length(), waitR);
                        int X = (scrrenW - waitR.width()) / 2;
                        int Y = (int)(scrrenH - ScreenUtils.dp2px(context, 60));
                        canvas.drawText(waits[4], 0, waits[4].length(), X, Y, textPaint);
                    }else if (timer < TEXT_SPEED * 6){
                        Rect waitR= new Rect();
                        textPaint.getTextBounds(waits[5], 0, waits[5].length(), waitR);
                        int X = (scrrenW- waitR.width()) / 2;
                        int Y = (int)(scrrenH - ScreenUtils.dp2px(context, 60));
                        canvas.drawText(waits[5], 0, waits[5].length(), X, Y, textPaint);
                    }else{
                        timer = 0;
                    }

                    textPaint.getTextBounds(tip, 0, tip.length(), textbound);
                    // postRotate and postTranslate accumulate, so without this reset each frame
                    // would stack onto the previous frame's transform.
                    matrix.reset();
                    // An interrupt from stopScan surfaces here as an InterruptedException; the
                    // catch logs it, the finally still posts the canvas, and the loop exits
                    // because isPaint is now false.
                    Thread.sleep(1);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Posting in finally releases the surface lock even when drawing throws, so
                    // the next lockCanvas can succeed.
                    this.getHolder().unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The context must be an Activity; any other context makes this cast, and the one in
        // isStatusBar, throw.
        Activity activity = (Activity) context;
        if (isStatusBar(activity)) {
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            // The top of the visible frame is taken as the status bar height; in a full-screen
            // window it stays 0.
            statusBarHeight = frame.top;
        }
        textPaint.getTextBounds(tip, 0, tip.length(), textbound);
    }

    public void startScan() {
    }

    public void stopScan() {
        // Once the thread has ended this changes nothing, so calling it again is harmless.
        if (paintThread != null && paintThread.isAlive()) {
            isPaint = false;
            paintThread.interrupt();
        }
    }

    /**
     * 窗口是否显示状态栏（未设置全屏标志）
     * @param context
     * @return
     */
    public boolean isStatusBar(Context context){
        Activity activity = (Activity) context;
        WindowManager.LayoutParams winParams = activity.getWindow().getAttributes();
        return (winParams.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }
}
