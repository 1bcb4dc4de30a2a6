/*
 * Draws a circular shutter. It has an outer ring, an inner disc two stroke widths further in, and
 * a red arc over the ring whose sweep follows the recording time the caller sets. The colour and
 * shadow setters change the paints and invalidate, so the next onDraw shows the change.
 */
package com.ss.android.eyeu.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The shutter: a ring in the line colour (with a soft shadow over the bare preview) round a white
 * disc; while a press lasts, the ring fills clockwise over the 10 s of a recording.
 */
public class CustomProgressButton extends View {
    /**
     * 10 000 ms makes a full circle; setRecordingTime clamps times to 0..10 000.
     */
    private static final long MAX_RECORDING_TIME = 10000L;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private long recordingTime;

    public CustomProgressButton(Context context) {
        this(context, null);
    }

    public CustomProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        // Stroke widths are 4 dp, converted to pixels with the display density.
        ringPaint.setStrokeWidth(4 * density);
        ringPaint.setColor(Color.WHITE);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(4 * density);
        progressPaint.setColor(Color.RED);
        discPaint.setColor(Color.WHITE);
    }

    public void setLineColor(int color) {
        ringPaint.setColor(color);
        invalidate();
    }

    public void setShadowEnabled(boolean enabled) {
        // A radius of 0 removes the shadow layer. Enabled gives 2 dp of half-opaque black,
        // centred.
        float radius = enabled ? 2 * getResources().getDisplayMetrics().density : 0;
        ringPaint.setShadowLayer(radius, 0, 0, Color.argb(127, 0, 0, 0));
        discPaint.setShadowLayer(radius, 0, 0, Color.argb(127, 0, 0, 0));
        invalidate();
    }

    /**
     * The time recorded so far, in milliseconds; 0 shows an empty ring.
     */
    public void setRecordingTime(long time) {
        recordingTime = Math.max(0, Math.min(time, MAX_RECORDING_TIME));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = ringPaint.getStrokeWidth();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Example: an 80x80 px view at density 2 has stroke 8, ring radius 32 and disc radius 16.
        // A view too small for the stroke draws nothing.
        float radius = Math.min(cx, cy) - stroke;
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, radius, ringPaint);
        canvas.drawCircle(cx, cy, radius - 2 * stroke, discPaint);
        if (recordingTime > 0) {
            arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
            // The arc starts at 12 o'clock (-90°) and runs clockwise, so 2500 ms sweeps 90°. It
            // uses the ring's radius and stroke width, so it covers the ring.
            canvas.drawArc(arcBounds, -90, 360f * recordingTime / MAX_RECORDING_TIME, false, progressPaint);
        }
    }
}
