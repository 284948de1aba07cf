package com.cytelix.sevenminuteworkout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws a small red badge with white text in its top right corner, for
 * example "1" for an unseen feature. With null badge text no badge is drawn.
 */
public class CustomImageViewWithBadge extends ImageView {

    private static final float BADGE_RADIUS_DP = 8f;
    private static final float BADGE_TEXT_SIZE_SP = 10f;

    private String badgeAlertText;
    private Paint badgePaint;
    private Paint badgeTextPaint;

    public CustomImageViewWithBadge(Context context) {
        super(context);
        initPaints();
    }

    public CustomImageViewWithBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CustomImageViewWithBadge(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        badgePaint.setColor(Color.RED);
        badgePaint.setStyle(Paint.Style.FILL);

        badgeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        badgeTextPaint.setColor(Color.WHITE);
        badgeTextPaint.setTextAlign(Paint.Align.CENTER);
        badgeTextPaint.setTextSize(BADGE_TEXT_SIZE_SP * getResources().getDisplayMetrics().scaledDensity);
        badgeTextPaint.setFakeBoldText(true);
    }

    /**
     * Sets the badge text and redraws; null removes the badge.
     */
    public void setBadgeAlertText(String badgeAlertText) {
        this.badgeAlertText = badgeAlertText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (badgeAlertText == null) {
            return;
        }
        float radius = BADGE_RADIUS_DP * getResources().getDisplayMetrics().density;
        float centerX = getWidth() - radius;
        float centerY = radius;
        canvas.drawCircle(centerX, centerY, radius, badgePaint);
        // The baseline is moved down by half the text height so the text is centred vertically.
        float textY = centerY - (badgeTextPaint.descent() + badgeTextPaint.ascent()) / 2;
        canvas.drawText(badgeAlertText, centerX, textY, badgeTextPaint);
    }
}
