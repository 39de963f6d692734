/*
 * Abstract Drawable with no members, so subclasses must implement Drawable's abstract methods.
 */
package drawables;

import android.graphics.drawable.Drawable;

public abstract class BaseDrawable extends Drawable {
}
