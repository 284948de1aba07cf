package com.cytelix.sevenminuteworkout.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a progress ring as an arc. Angles are in degrees, measured clockwise from 3 o'clock as
 * in Canvas.drawArc. Once a centre start angle is set, a second arc mirrored about the vertical
 * axis is drawn too, so both arcs close in on the top from either side.
 * PercentageCircleAnimation moves these angles.
 */
public class PercentageCircle extends View {

    private static final float STROKE_WIDTH_DP = 4f;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    private float startAngle;
    private float startAngleCenter;
    private boolean hasCenterArc;
    private float angle;

    public PercentageCircle(Context context) {
        super(context);
        initPaint();
    }

    public PercentageCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.WHITE);
        arcPaint.setStrokeWidth(STROKE_WIDTH_DP * getResources().getDisplayMetrics().density);
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
        invalidate();
    }

    /**
     * Start of the mirrored arc; it is drawn counter-clockwise with the same sweep.
     */
    public void setStartAngleCenter(float startAngleCenter) {
        this.startAngleCenter = startAngleCenter;
        this.hasCenterArc = true;
        invalidate();
    }

    /**
     * Sweep of the arc in degrees.
     */
    public void setAngle(float angle) {
        this.angle = angle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by half the stroke so the ring is not clipped at the view edges.
        float inset = arcPaint.getStrokeWidth() / 2;
        arcBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(arcBounds, startAngle, angle, false, arcPaint);
        if (hasCenterArc) {
            canvas.drawArc(arcBounds, startAngleCenter, -angle, false, arcPaint);
        }
    }
}
