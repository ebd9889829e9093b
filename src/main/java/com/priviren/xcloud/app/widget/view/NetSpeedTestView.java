/*
 * Draws a circular speed-test gauge and runs its animation and timeout on the view's own message
 * queue. start() records the start time, posts the timeout runnable and invalidates. While running
 * is true, onDraw repaints the sweep and schedules the next frame every 30 ms, so stop() ends the
 * animation just by clearing the flag. The timeout runnable calls stop() and then the listener.
 * Detaching from the window removes that runnable, so no timeout arrives after the view is gone.
 */
package com.priviren.xcloud.app.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Speed test dial: a 270 degree arc whose needle sweeps while the test runs, with the result text
 * in the middle. A test still running TIMEOUT_MS after start() is stopped and reported as timed out.
 */
public class NetSpeedTestView extends View {

    public interface TestTimeOutListener {
        void timeout();
    }

    /**
     * One minute after start() the timeout fires, unless stop() or a detach has removed it first.
     */
    private static final long TIMEOUT_MS = 60 * 1000;
    /**
     * Time for the needle to go from the start of the arc to its end; a full back-and-forth takes
     * twice this.
     */
    private static final long SWEEP_MS = 1500;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private TestTimeOutListener testTimeOutListener;
    private boolean running = false;
    private long startTime;
    private String resultText = "";

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            stop();
            if (testTimeOutListener != null) {
                testTimeOutListener.timeout();
            }
        }
    };

    public NetSpeedTestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setTestTimeOutListener(TestTimeOutListener listener) {
        testTimeOutListener = listener;
    }

    /** Starts the sweep and the timeout; a call while running changes nothing. */
    public void start() {
        if (running) return;
        running = true;
        // uptimeMillis is the clock the view's Handler posts with, and wall-clock changes don't
        // move it, so the sweep phase stays steady.
        startTime = SystemClock.uptimeMillis();
        postDelayed(timeoutRunnable, TIMEOUT_MS);
        invalidate();
    }

    public void stop() {
        running = false;
        // Cancels a pending timeout, so a test stopped by hand never triggers the listener later.
        removeCallbacks(timeoutRunnable);
        invalidate();
    }

    public void setResultText(String text) {
        resultText = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(timeoutRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // Stroke is a twentieth of the shorter side, and the radius is reduced by one stroke so
        // the thick arc stays inside the view. On a 400x300 view, size is 300, stroke 15 and r
        // 135.
        float stroke = size / 20;
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = size / 2 - stroke;
        arcRect.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        // The arc starts at 135 degrees (lower left, with angles growing clockwise on screen) and
        // spans 270, leaving the bottom quarter open.
        canvas.drawArc(arcRect, 135, 270, false, paint);
        if (running) {
            // Triangle wave: 0 -> 1 -> 0 every 2 * SWEEP_MS.
            long t = (SystemClock.uptimeMillis() - startTime) % (2 * SWEEP_MS);
            // Example: at t = 2000 ms, t exceeds SWEEP_MS, so fraction = 2 - 2000/1500 ≈ 0.67 and
            // the needle is on its way back at 180 degrees along the arc.
            float fraction = t < SWEEP_MS ? t / (float) SWEEP_MS : 2 - t / (float) SWEEP_MS;
            float angle = 270 * fraction;
            paint.setColor(0xFF35B558);
            canvas.drawArc(arcRect, 135, angle, false, paint);
            double rad = Math.toRadians(135 + angle);
            // The needle reaches 80% of the radius, ending short of the arc's stroke, and points
            // at the end of the green arc.
            canvas.drawLine(cx, cy, cx + (float) (r * 0.8 * Math.cos(rad)), cy + (float) (r * 0.8 * Math.sin(rad)), paint);
            // Requests the next frame; frames stop by themselves once running is false, because
            // this line is then skipped.
            postInvalidateDelayed(30);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(size / 8);
        paint.setTextAlign(Paint.Align.CENTER);
        // Shifts the baseline by half the text height (ascent is negative) so the text is centered
        // vertically on cy.
        canvas.drawText(resultText, cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
