package com.mirarel.qimopei.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A layout that draws a red unread badge over its child: a number, or a dot when digits are off.
 * No badge while the number is 0.
 */
public class RedNumLayout extends FrameLayout {
    /** setOrizonal value: badge at the top-right corner (any other value: top-left). */
    public static final int ORIZONAL_RIGHT = 2;
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int orizonal;
    private int num;
    private boolean drawNum;
    private int highLightPadding;

    public RedNumLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        badgePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOrizonal(int orizonal) {
        this.orizonal = orizonal;
        invalidate();
    }

    public void setNum(int num) {
        this.num = num;
        invalidate();
    }

    public void setDrawNum(boolean drawNum) {
        this.drawNum = drawNum;
        invalidate();
    }

    /** Distance in px from the corner to the badge centre; the badge radius follows it. */
    public void setHighLightPadding(int px) {
        this.highLightPadding = px;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the badge sits on top of them.
        super.dispatchDraw(canvas);
        // Zero or negative means no badge, neither number nor dot.
        if (num <= 0) {
            return;
        }
        // With a padding of 30 px the badge radius is 20 px, the dot radius 10 px and the text 20
        // px.
        float radius = highLightPadding * 2 / 3f;
        float cx = orizonal == ORIZONAL_RIGHT ? getWidth() - highLightPadding : highLightPadding;
        float cy = highLightPadding;
        if (!drawNum) {
            canvas.drawCircle(cx, cy, radius / 2, badgePaint);
            return;
        }
        canvas.drawCircle(cx, cy, radius, badgePaint);
        textPaint.setTextSize(radius);
        // Above 99 it shows "99+". Subtracting half of ascent plus descent centres the text
        // vertically on cy.
        canvas.drawText(num > 99 ? "99+" : String.valueOf(num), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
