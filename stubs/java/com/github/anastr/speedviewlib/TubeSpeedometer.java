// Stand-in for the speedviewlib gauge view: keeps the speed it is set to (a renderer is not rebuilt here).
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A gauge from 0 to 100 that draws its speed as one plain bar across its width. */
public class TubeSpeedometer extends View {

    private final Paint paint = new Paint();
    private final float minSpeed = 0f, maxSpeed = 100f;
    private float speed;

    public TubeSpeedometer(Context context) {
        super(context);
        paint.setColor(Color.rgb(0x2E, 0x7D, 0x32));
    }

    public TubeSpeedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x2E, 0x7D, 0x32));
    }

    /** Moves the gauge to the given percent of its range, kept within 0..100. */
    public void speedPercentTo(int percent) {
        float p = Math.max(0, Math.min(100, percent));
        speed = minSpeed + (maxSpeed - minSpeed) * p / 100f;
        invalidate();
    }

    public float getPercentSpeed() {
        return (speed - minSpeed) * 100f / (maxSpeed - minSpeed);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth() * getPercentSpeed() / 100f, getHeight(), paint);
    }
}
