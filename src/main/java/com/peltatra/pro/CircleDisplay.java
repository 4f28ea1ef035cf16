package com.peltatra.pro;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * A ring that fills clockwise from the top by value / total, with the value and its unit written
 * in the middle.
 */
public class CircleDisplay extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private ValueAnimator animator;

    private int animDuration = 1000;
    private float valueWidthPercent = 50f;
    private boolean drawText = true;
    private int color = Color.DKGRAY;
    private int formatDigits = 0;
    private String unit = "";
    private float stepSize = 1f;
    private float total;
    /**
     * The value drawn now; it runs up to the shown value while an animation plays.
     */
    private float shownValue;

    public CircleDisplay(Context context) {
        this(context, null);
    }

    public CircleDisplay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleDisplay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTouchEnabled(boolean touchEnabled) {
        setClickable(touchEnabled);
    }

    public void setAnimDuration(int animDuration) {
        this.animDuration = animDuration;
    }

    /**
     * The ring's thickness, in percent of the circle's radius.
     */
    public void setValueWidthPercent(float valueWidthPercent) {
        this.valueWidthPercent = valueWidthPercent;
        invalidate();
    }

    public void setDrawText(boolean drawText) {
        this.drawText = drawText;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    /**
     * The number of decimals the value is written with.
     */
    public void setFormatDigits(int formatDigits) {
        this.formatDigits = formatDigits;
        invalidate();
    }

    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }

    /**
     * The value is written rounded to a multiple of this step.
     */
    public void setStepSize(float stepSize) {
        this.stepSize = stepSize;
        invalidate();
    }

    public void showValue(float value, float total, boolean animated) {
        this.total = total;
        if (animator != null) {
            animator.cancel();
        }
        if (animated && animDuration > 0) {
            animator = ValueAnimator.ofFloat(0f, value);
            animator.setDuration(animDuration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    shownValue = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            shownValue = value;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float ringWidth = radius * valueWidthPercent / 100f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float half = radius - ringWidth / 2f;
        oval.set(cx - half, cy - half, cx + half, cy + half);

        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setColor(color);
        // The unfilled part of the ring is the same colour, faint.
        ringPaint.setAlpha(60);
        canvas.drawOval(oval, ringPaint);
        ringPaint.setAlpha(255);
        float fraction = total > 0 ? Math.min(shownValue / total, 1f) : 0f;
        canvas.drawArc(oval, -90f, 360f * fraction, false, ringPaint);

        if (drawText) {
            float shown = stepSize > 0 ? Math.round(shownValue / stepSize) * stepSize : shownValue;
            textPaint.setColor(color);
            textPaint.setTextSize(radius / 2.5f);
            String text = String.format(Locale.getDefault(), "%." + formatDigits + "f", shown) + " " + unit;
            canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
        }
    }
}
