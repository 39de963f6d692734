/*
 * Drawable that paints nothing and ignores alpha and colour filter changes. getOpacity reports
 * PixelFormat.UNKNOWN, so callers get no opacity guarantee from it.
 */
package drawables;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;

public class DefaultDrawable extends BaseDrawable {

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
