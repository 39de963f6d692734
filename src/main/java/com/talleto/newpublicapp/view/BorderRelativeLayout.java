package com.talleto.newpublicapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout with a thin grey line along its bottom edge, as a row of a form.
 */
public class BorderRelativeLayout extends RelativeLayout {
    public Paint paint = new Paint();

    public BorderRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFDDDDDD);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() - paint.getStrokeWidth() / 2;
        canvas.drawLine(0, y, getWidth(), y, paint);
    }
}
