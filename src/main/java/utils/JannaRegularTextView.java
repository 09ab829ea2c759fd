/*
 * Sets a bundled font on every instance, whether the view is built in code or inflated from XML.
 */
package utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the Janna Regular font from the app's assets.
 */
public class JannaRegularTextView extends TextView {

    /**
     * Static, so the font asset is loaded once and shared by all instances rather than read again
     * for each view.
     */
    private static Typeface typeface;

    public JannaRegularTextView(Context context) {
        super(context);
        setFont(context);
    }

    public JannaRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(context);
    }

    private void setFont(Context context) {
        if (typeface == null)
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/JannaLT-Regular.ttf");
        setTypeface(typeface);
    }
}
