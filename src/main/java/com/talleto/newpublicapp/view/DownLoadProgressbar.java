package com.talleto.newpublicapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress: a rounded bar filled in proportion to current / max, with the percentage on it.
 */
public class DownLoadProgressbar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float maxValue = 100f;
    private float currentValue;

    public DownLoadProgressbar(Context context) {
        super(context);
    }

    public DownLoadProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setCurrentValue(float currentValue) {
        this.currentValue = currentValue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = h / 2;
        float fraction = maxValue > 0 ? Math.min(1f, Math.max(0f, currentValue / maxValue)) : 0f;
        paint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.rgb(0x1E, 0x75, 0xDB));
        rect.set(0, 0, w * fraction, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(h * 0.7f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(Math.round(fraction * 100) + "%", w / 2, h / 2 - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
