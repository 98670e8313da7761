// Stand-in for the CircleButton library's at.markushi.ui.CircleButton (the library is not served): an
// ImageView on a filled circle, clickable; its icon comes from android:src. Not the real library.
package at.markushi.ui;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleButton extends ImageView {

    private static final int DEFAULT_COLOR = 0xFF1565C0;

    public CircleButton(Context context) {
        this(context, null);
    }

    public CircleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setFocusable(true);
        setScaleType(ScaleType.CENTER_INSIDE);
        // The fill is a fixed colour unless a background is already set; the real CircleButton
        // takes its colour from the cb_color attribute.
        if (getBackground() == null) setColor(DEFAULT_COLOR);
    }

    /** Fills the circle with the colour. */
    public void setColor(int color) {
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(color);
        setBackground(circle);
    }
}
